/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each result to the app through local broadcasts. Each step writes a
 * PlaylistStatus both to a volatile field and to private SharedPreferences, so the static
 * getStatus helpers can read progress from any context. A cancel intent is caught in
 * onStartCommand on the main thread before it is queued, so it can flag the loader or expander
 * that is already running. The static currentPlaylist is set whenever a load or expansion is
 * broadcast, and the expand and save actions read it as their input.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594821435_44c5461fa2_PlaylistManager extends IntentService {

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Shared by every instance and written only through setCurrentPlaylist; the expand and save
	 * actions use whatever playlist it holds when their intent is handled.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821435_44c5461fa2.PlaylistManager.";
	private static final String PREFERENCES_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821435_44c5461fa2.PlaylistManager";
	private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * 86,400,000 ms, used only when a load intent lacks the max-age extra; createLoadIntent always
	 * puts 0, so intents built there skip the age check.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1 day
	private static final String STATUS = "STATUS";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Hold the most recent loader and expander so that a cancel arriving on the main thread can
	 * reach work running on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	public Audioplayer_1594821435_44c5461fa2_PlaylistManager() {
		super(Audioplayer_1594821435_44c5461fa2_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Runs on the main thread for every start request, so a cancel takes effect while
	 * onHandleIntent is still busy with an earlier intent; the cancel intent is then queued as
	 * well, and there it does nothing.
	 */
	@Override
	public int onStartCommand(
			Intent			intent,
			int				flags,
			int				startId
			) {

		if	(
					(intent != null)
				&&
					(ACTION_CANCEL.equals(intent.getAction()))
			) {
			cancelled = true;
			if	(loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if	(expander != null)
				expander.cancel();

			// Stopping the service leads to onDestroy, which cancels a loader or expander that is
			// still running or pending.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(
			Intent			intent
			) {

		if (intent != null) {
			String action = intent.getAction();

			// Rejects a null or empty filename; otherwise loadPlaylist sets FRESH, STALE,
			// NOT_FOUND or ERROR_LOADING, and whether it returned a playlist picks the broadcast.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist;
				if	(
							(filename == null)
						||
							("".equals(filename))
					) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is tested before the playlist, so a cancelled load reports
					// CANCELLED_LOADING through the error broadcast even if a playlist was read.
					if	(
								(cancelled)
							||
								(
										(loader != null)
									&&
										(loader.isCancelled())
								)
							||
								(
										(expander != null)
									&&
										(expander.isCancelled())
								)
						) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if	(playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// Reached for stale, missing or unreadable files; the broadcast carries
						// the status that loadPlaylist set, for example STALE.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist primordialPlaylist = currentPlaylist;
				if	(primordialPlaylist != null) {
					String primordialPlaylistId = primordialPlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = ! ("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if	(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, primordialPlaylist.id);
						return;
					} else if	(primordialPlaylist != null) {
						Resources resources = getResources();
						if	(resources != null) {
							expander = new Playlist.PlaylistExpander(primordialPlaylist.id, primordialPlaylist.name);
							if	(expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies author, category, description and artwork, so the
								// expanded playlist keeps the original's details under the same id
								// and name.
								Playlist.PlaylistExpander playlistExpander = expander;
								playlistExpander.author = primordialPlaylist.author;
								playlistExpander.category = primordialPlaylist.category;
								playlistExpander.description = primordialPlaylist.description;
								playlistExpander.artwork = primordialPlaylist.artwork;
								expandedPlaylist =
									playlistExpander.addTracks(
											files,
											titles,
											descriptions,
											trackTypes
											)
										.build();
							}
						}
					}

					// Checked after the build, so a cancel that arrives during addTracks overrides
					// any result.
					if	(
								(expander != null)
							&&
								(expander.isCancelled())
						) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, primordialPlaylistId);
					} else if	(expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if	(expandedPlaylist != null) {
							// The broadcast also makes the expanded playlist the current one
							// before any save.
							broadcastExpandedPlaylistCreated(expandedPlaylist);
						}
						if	(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, primordialPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the static current playlist; savePlaylist sends either the saved broadcast
				// or the error broadcast.
				setStatus(PlaylistStatus.SAVING);
				String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, playlistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Leaves the loader alone while SAVING because savePlaylist reuses the loader field for the
	 * write; the expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		// stop unfinished work unless a save is in progress
		if	(
					(status != PlaylistStatus.SAVING)
				&&
					(loader != null)
				&&
					(
							(loader.isRunning())
						||
							(loader.isPending())
					)
			)
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if	(
					(expander != null)
				&&
					(
							(expander.isRunning())
						||
							(expander.isPending())
					)
			)
			expander.cancel();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Every action and broadcast name here starts with this prefix, so receivers can build their
	 * filters from it.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Playlist loadPlaylist(
			String					filename,
			long					maxAgeMilliSecs
			) {

		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if	(loader != null) {
			try {
				// The clock is read before the load, so the time the load takes does not add to
				// the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if	(
						! (loader.isCancelled())
					&&
						! (loader.hasFailed())
					) {
					// Example: maxAge 86,400,000 and a file stamped two hours before now give an
					// age of 7,200,000, which is FRESH; a maxAge of 0 or less accepts any age.
					long ageMilliSecs = now - loader.timestamp;
					// a negative age counts as stale
					if	(
								(maxAgeMilliSecs <= 0)
							||
								(
										(ageMilliSecs >= 0)
									&&
										(ageMilliSecs <= maxAgeMilliSecs)
								)
						) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Only a fresh playlist is handed to AudioService.
						AudioService.onPlaylistLoaded(playlist);
						
					} else {
						setStatus(PlaylistStatus.STALE);
						// Returns null, so the caller reports a stale file as not loaded.
						return playlist;
					}
				}
			} catch	(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch	(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(
			Playlist				playlist,
			String					filename
			) {

		// Success returns early; a null playlist, a null or empty filename, or an IOException all
		// fall through to ERROR_SAVING and an error broadcast.
		if	(
					(playlist != null)
				&&
					(filename != null)
				&&
					! ("".equals(filename))
			) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets onDestroy's SAVING check apply to this write.
			loader = new Playlist.PlaylistLoader(playlist);
			if	(loader == null)
				return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch	(IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
	 * the stored string does not name a constant.
	 */
	static PlaylistStatus getStatus(
			ContextWrapper			contextWrapper
			) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
			SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			if	(preferences != null) {
				if	(preferences.contains(STATUS)) {
					status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
				}
			}
		return status;
	}

	static boolean isExpanding(
			ContextWrapper			contextWrapper
			) {

		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(
			ContextWrapper			contextWrapper
			) {

		PlaylistStatus status = getStatus(contextWrapper);
		return
			status == PlaylistStatus.SAVING
		||
			status == PlaylistStatus.EXPANDING
		;
	}

	static boolean isLoadingOrExpanding(
			ContextWrapper			contextWrapper
			) {

		PlaylistStatus status = getStatus(contextWrapper);
		return
			status == PlaylistStatus.LOADING
		||
			status == PlaylistStatus.EXPANDING
		;
	}

	/**
	 * The field and the preferences are updated together; commit writes synchronously, so the
	 * stored value is on disk when this returns.
	 */
	private void setStatus(
			PlaylistStatus			status
			) {

		this.status = status;
		putStatus(STATUS, status);
	}

	private void putStatus(
			String					key,
			PlaylistStatus			status
			) {

		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if	(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if	(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(
			Playlist				playlist
			) {

		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	private void broadcastPlaylistLoaded(
			Playlist				playlist,
			String					filename
			) {

		// The current playlist is set before sending, so receivers that call getCurrentPlaylist
		// see the new one.
		Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(
			String					filename
			) {

		Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(
			String					filename,
			String					primordialPlaylistId
			) {

		Intent intent = new Intent();
			intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status extra is the one set just before the call, such as CANCELLED_LOADING or
			// ERROR_EXPANDING.
			intent.putExtra(EXTRA_STATUS, status.name());
			// A null filename or id is left out of the intent rather than added as an empty extra.
			if	(filename != null)
				intent.putExtra(EXTRA_FILENAME, filename);
			if	(primordialPlaylistId != null)
				intent.putExtra(EXTRA_PLAYLIST_ID, primordialPlaylistId);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(
			String					filename
			) {

		Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpandedPlaylistCreated(
			Playlist				playlist
			) {

		Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(intent);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	static Intent createLoadIntent(
			Context					context,
			String					filename
			) {

		Intent intent =
			new Intent(
					ACTION_LOAD,
					null,
					context,
					Audioplayer_1594821435_44c5461fa2_PlaylistManager.class
				);

		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

		return intent;
	}
}

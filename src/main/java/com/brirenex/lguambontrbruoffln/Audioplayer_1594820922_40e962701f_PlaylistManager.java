/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and saves progress to a shared-preferences STATUS
 * value that static helpers read from other components. A LOAD reads a cached playlist file and
 * accepts it only if it is young enough. An EXPAND builds a larger playlist from the current one
 * plus four string-array resources, and may then save it; a SAVE writes the current playlist. The
 * loaded or expanded playlist lives in a static field shared by the whole process. CANCEL is
 * caught in onStartCommand on the main thread so it can flag and stop work that is already
 * running.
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

public class Audioplayer_1594820922_40e962701f_PlaylistManager extends IntentService {

	/**
	 * Process-wide playlist that outlives the service instance: set after a successful load or
	 * expand, and read by EXPAND, SAVE and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * In-memory copy of the last status; setStatus also persists it for readStatus. It is volatile
	 * because onDestroy and onStartCommand run on the main thread while the worker thread changes
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written by the worker thread and cancelled from the main thread; the same field holds the
	 * loader for both loading and saving.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent; it is checked after loading and before expanding.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	
	
	public Audioplayer_1594820922_40e962701f_PlaylistManager() {
		super("Audioplayer_1594820922_40e962701f_PlaylistManager");
	}

	/**
	 * Builds a LOAD intent with a max age of 0, which turns the freshness check off; an intent
	 * without that extra gets a one-day limit in onHandleIntent.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.LOAD", null,
				context, Audioplayer_1594820922_40e962701f_PlaylistManager.class);
		intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * @param maxAgeMillisecs Maximum age of a playlist stored in cache in milliseconds
	 * (or zero if there's no limit).
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null unless the load finishes uncancelled, without failure and within the age
		// limit. A cancelled or failed load leaves the status as it was, which is LOADING when
		// called from onHandleIntent.
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the moment the
				// request started.
				final long timeBefore = System.currentTimeMillis();
				loader.load(this, filename);
				if ( ! loader.isCancelled() && ! loader.hasFailed()) {
					// Example: a request started at 10,000 ms with a file stamped 4,000 gives an
					// age of 6,000, which is STALE with a limit of 5,000 and FRESH with 0. A
					// timestamp later than timeBefore gives a negative age, which is stale unless
					// the limit is 0 or less.
					final long playlistAge = timeBefore - loader.timestamp;
					if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	/**
	 * Reads the status written by storeStatus, so any component holding a ContextWrapper can poll
	 * the service's progress; it returns UNKNOWN when nothing has been stored yet. The stored text
	 * must be a PlaylistStatus name, or Enum.valueOf throws.
	 */
	static PlaylistStatus readStatus(ContextWrapper appContext) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = appContext.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = Enum.valueOf(
					PlaylistStatus.class,
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper appContext) {
		return readStatus(appContext) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		switch (readStatus(appContext)) {
			case LOADING:
			case EXPANDING:
				return true;
		}
		return false;
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		switch (readStatus(appContext)) {
			case SAVING:
			case EXPANDING:
				return true;
		}
		return false;
	}

	/**
	 * Common prefix of the action and broadcast strings this service uses.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.";
	}
	
	/**
	 * Lets other code install the playlist that a later EXPAND or SAVE will work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast. Otherwise a loader built around the playlist writes it and SAVED is broadcast; an
	 * IOException falls through to the same error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error handling below, which runs only when save
					// threw.
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Every status change goes through here so that the field and the stored STATUS value stay in
	 * step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The error broadcast carries the current status name, which tells receivers which step
	 * failed, for example CANCELLED_LOADING versus ERROR_SAVING.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Provides access to the playlist.
	 * @return the current {@link Playlist}.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts stay inside the app; the manager must exist before onHandleIntent sends
		// anything.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While SAVING, the loader is writing, so it is left to finish; a load or an expansion in
		// progress is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents reach this method one at a time on the worker thread, in arrival order, so a
		// LOAD queued behind an EXPAND waits for it to finish.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// The max-age extra read next defaults to 86,400,000 ms (one day) when absent;
				// loadIntent always supplies 0, meaning no limit.
				final String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
				//read the maximum age of the cached playlist
				final long maxPlaylistAge = intent.getLongExtra(
					"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
					24*60*60*1000 //one day
				);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
					// Cancellation is checked first, so a result that arrived despite a CANCEL is
					// dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
							broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else { //not loaded
						// Reached after STALE, NOT_FOUND, ERROR_LOADING or a load that failed; the
						// status extra says which.
						Intent broadcast = new Intent();
						broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND works on the process-wide current playlist, so a LOAD must have
				// succeeded, or setCurrentPlaylist been called, beforehand.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist originalPlaylist = currentPlaylist;
				String playlistId = null;
				Playlist expandedPlaylist = null;
				if (originalPlaylist == null) {
					playlistId = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(playlistId, null);
				}
				else {
					playlistId = originalPlaylist.id;
					//resource identifiers
					final int filesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					//save playlist after expanding
					final String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
					boolean savePlaylist = false;
					// A save is only requested when the filename is not the empty string. A
					// missing filename still passes this check and then ends in savePlaylist with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// A CANCEL that arrived before expansion started ends the request here, before
					// anything is built.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					else {
						if (originalPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
								if (expander != null) {
									String[] filenames = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// The original's metadata is copied onto the expander before
									// building, so the expanded playlist keeps its id, name,
									// author, description, category and artwork.
									expander.author = originalPlaylist.author;
									expander.description = originalPlaylist.description;
									expander.category = originalPlaylist.category;
									expander.artwork = originalPlaylist.artwork;
									expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// An expander cancelled from the main thread during addTracks or build is
					// reported as cancelled, even if a playlist came back.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						// Status, AudioService and currentPlaylist are all updated before the
						// optional save, so the expanded playlist stays in use even if saving
						// fails.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if (savePlaylist) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds at this moment; if it holds nothing,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.CANCEL".equals(action)) {
				//cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent may be busy, so a CANCEL flags the
		// running loader and expander at once instead of waiting in the queue. stopSelf then leads
		// to onDestroy.
		if (intent != null && "com.brirenex.lguambontrbruoffln.Audioplayer_1594820922_40e962701f.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf(); //calls onDestroy()
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * An IntentService that loads, expands and saves playlists one request at a time on its worker
 * thread, and reports each outcome as a local broadcast. A load reads a named file through a
 * loader, rejects it if it is older than a maximum age, and stores the result in the static
 * current playlist. An expand builds a new playlist from four string-array resources, replaces the
 * current one and can then save it. Each step records its status both in a volatile field and in
 * shared preferences, so the static getters can report progress from any context. Cancel intents
 * are caught in onStartCommand on the main thread before they are queued, so they can flag a
 * loader or expander that is already running.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594822646_8de1671671_PlaylistManager extends IntentService {
	
	private static final String ACTION_PREFIX         = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822646_8de1671671.PlaylistManager";
	private static final String EXTRA_PREFIX          = "com.brirenex.lguambontrbruoffln.PlaylistManager";
	
	/**
	 * The preference file is named after the action prefix, and getStatus opens the same file, so
	 * status written by the service can be read without a running instance.
	 */
	static final String SHARED_PREF                   = ACTION_PREFIX;
	
	public static final String ACTION_CANCEL          = ACTION_PREFIX + ".action.CANCEL";
	public static final String ACTION_LOAD            = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_SAVE            = ACTION_PREFIX + ".action.SAVE";
	public static final String ACTION_EXPAND          = ACTION_PREFIX + ".action.EXPAND";
	
	public static final String BROADCAST_PLAYLIST_LOADED     = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED   = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED      = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR               = ACTION_PREFIX + ".broadcast.ERROR";
	
	public static final String EXTRA_FILENAME            = EXTRA_PREFIX + ".extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID        = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID       = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS              = EXTRA_PREFIX + ".extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID         = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS   = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	
	private static final String PREF_STATUS = "STATUS";
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the playlist outlives each service instance; a successful load or expand replaces
	 * it, and the static accessors at the end of the class read or set it.
	 */
	private static Playlist currentPlaylist;
	
	private volatile boolean cancelled;
	
	/**
	 * Holds the loader for both loading and saving, so cancellation and onDestroy reach whichever
	 * job set it last.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * The trailing dot lets callers prefix-match any action or broadcast name built from
	 * ACTION_PREFIX.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}
	
	public Audioplayer_1594822646_8de1671671_PlaylistManager() {
		super("Audioplayer_1594822646_8de1671671_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish on destroy; only a running or pending load is
		// marked cancelled.
		boolean notSaving = status != PlaylistStatus.SAVING;
		
		if (notSaving 
				&& playlistFile != null 
				&& (playlistFile.isRunning() || playlistFile.isPending())) {
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread when the intent arrives, so a cancel takes effect
		// at once instead of waiting behind the job that onHandleIntent is running.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		// super queues every intent, cancel included, for onHandleIntent; a queued cancel does
		// nothing there.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the default is 86400000 ms, which is 24 hours;
				// createLoadIntent passes 0, which turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = handleActionLoad(
						filename, 
						maxAgeMillisecs);
				
				// Cancellation is checked before the result, so a cancelled request reports an
				// error even when a playlist came back; any loader or expander still held in the
				// fields counts here.
				if (cancelled 
						|| (playlistFile != null && playlistFile.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (loadedPlaylist != null) {
					Intent broadcastIntent = null;
					if (loadedPlaylist != null) {
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = loadedPlaylist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					// The status extra tells receivers why nothing loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING as set in handleActionLoad.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							EXTRA_STATUS,
							status.name());
					broadcastIntent.putExtra(
							EXTRA_FILENAME,
							filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Reads the static field once, so a later replacement cannot change which playlist
				// this expand works on.
				final Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					final String playlistId = playlist.id;
					// Missing extras default to 0, and each of the four IDs is later passed to
					// getStringArray, so callers must supply all of them.
					int filesResId
						= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId
						= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId
						= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId
						= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename
						= intent.getStringExtra(EXTRA_FILENAME);
					
					// An empty filename turns saving off, but a null one does not: null passes
					// this check, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding
						= !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, 
									false);
					
					Playlist expandedPlaylist;
					// Checked before expanding, so a cancel that arrived while the request was
					// queued skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						expandedPlaylist = playlist != null 
								? handleActionExpand(
										playlist,
										filesResId, 
										titlesResId, 
										descriptionsResId, 
										trackTypesResId)
								: null;
					}
					
					// Checked again afterwards to catch a cancel that arrived during addTracks or
					// build.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the new playlist before the broadcast goes
						// out and before the static field is replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						Intent broadcastIntent = null;
						if (expandedPlaylist != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the expanded broadcast, so receivers see EXPANDED
						// first and then SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(
									expandedPlaylist, 
									filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename
					= intent.getStringExtra(EXTRA_FILENAME);
				
				// Saves the static current playlist; if nothing was loaded or expanded,
				// savePlaylist ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Handles the load action with the provided parameters.
	 */
	private Playlist handleActionLoad(
			String filename,
			long maxAgeMillisecs) {
		// Returns null unless the file loads, is not stale, and converts to a playlist. Only on
		// that path does it set FRESH and notify AudioService.
		Playlist playlist = null;
		
		// Stored in the field before loading so onStartCommand and onDestroy can mark it cancelled
		// mid-load.
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile != null) {
			try {
				// The time is taken before the load, so time spent reading the file does not add
				// to its age.
				long now = System.currentTimeMillis();
				
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// Cancelled or failed.
					return playlist;
				}
				
				long modifiedTime = playlistFile.timestamp;
				
				long difference = now - modifiedTime;
				// A limit of zero or less skips the check. With the 86400000 ms default, a file
				// written 25 hours ago gives 90000000, which is more than the limit and so STALE.
				// A timestamp in the future gives a negative difference and is also treated as
				// stale.
				if (maxAgeMillisecs > 0 
						&& (difference < 0 || difference > maxAgeMillisecs)) {
					// File is too old.
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				
				playlist = playlistFile.getPlaylist(this);
				
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}
			catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(
			Playlist playlist,
			String filename) {
		// A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error
		// broadcast, and no file is written.
		if (playlist == null
				|| filename == null 
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(
					filename, 
					null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// Replaces the load-time loader in the field, so a later cancel targets the saver, while
		// onDestroy leaves it alone because the status is SAVING.
		playlistFile = 
				new Playlist.PlaylistLoader(playlist);

		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		}
		catch (final IOException ioe) {
			ioe.printStackTrace();
		}
		
		// Reached only when save threw an IOException; success returns early above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Expands the provided playlist with the tracks from the string array
	 * resources with the provided IDs.
	 */
	private Playlist handleActionExpand(
			Playlist playlistToExpand,
			int filesResId,
			int titlesResId,
			int descriptionsResId,
			int trackTypesResId) {
		// Returns null only when getResources gives null; otherwise it returns what the expander
		// builds from the four arrays.
		Playlist expandedPlaylist = null;
		
		Resources res = this.getResources();
		
		if (res != null) {
			// Expand the tracks.
			expander =
					new Playlist.PlaylistExpander(
							playlistToExpand.id, 
							playlistToExpand.name);
			if (expander != null) {
				String baseUrl = playlistToExpand.author;
				
				String[] fileNames = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descriptionsResId);
				String[] trackTypes = res.getStringArray(trackTypesResId);
				expander.author = baseUrl;
				expander.description = playlistToExpand.description;
				expander.category = playlistToExpand.category;
				expander.artwork = playlistToExpand.artwork;
				expandedPlaylist = expander.addTracks(
						fileNames,
						titles,
						descriptions,
						trackTypes)
						.build();
			}
		}
		
		return expandedPlaylist;
	}
	
	/**
	 * Sets the maximum age to 0, so loads started through this intent accept a file of any age.
	 */
	static Intent createLoadIntent(
			Context context,
			String filename) {
		Intent intent =
				new Intent(
						ACTION_LOAD,
						null,
						context,
						Audioplayer_1594822646_8de1671671_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Keeps the field and the persisted value in step; commit writes synchronously, so a getStatus
	 * call made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(
			String key,
			PlaylistStatus value) {
		SharedPreferences pref =
				getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		
		if (pref != null) {
			SharedPreferences.Editor prefEditor = pref.edit();
			if (prefEditor != null) {
				prefEditor.putString(key, value.name());
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; otherwise it returns the last value that any
	 * service instance wrote.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences pref =
				context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		
		if (pref != null && pref.contains(PREF_STATUS)) {
			status =
					PlaylistStatus.valueOf(
							pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Carries the current status name, so receivers can tell which stage failed; the filename and
	 * playlist id are added only when they are not null.
	 */
	private void broadcastError(
			String filename,
			String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}

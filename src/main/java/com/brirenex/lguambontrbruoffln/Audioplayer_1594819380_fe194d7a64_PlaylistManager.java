/*
 * Runs playlist commands on a background worker: it loads a playlist from a file, expands the
 * current playlist with tracks built from string-array resources, and saves it, reporting each
 * outcome through local broadcasts. Callers start it with an action intent, and onHandleIntent
 * dispatches on that action. Each step writes a PlaylistStatus both to a field and to private
 * SharedPreferences, so static helpers such as getStatus can answer without a service instance.
 * The loaded or expanded playlist lives in a static field, which the broadcast helpers set just
 * before sending. A cancel action is handled in onStartCommand, where it marks the loader and
 * expander that the worker checks after each step.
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

/**
 * IntentService hands queued intents one at a time to onHandleIntent on a single worker thread, so
 * load, expand and save never overlap within one instance; the volatile fields are also touched by
 * onStartCommand and onDestroy on the main thread.
 */
public class Audioplayer_1594819380_fe194d7a64_PlaylistManager extends IntentService {
	// Actions that also identify the command
	private static final String ACTION_LOAD  = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND  = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.action.CANCEL";
	
	// Broadcasts
	private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.broadcast.ERROR";

	// Action Parameters
	private static final String PARAMETER_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String PARAMETER_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String PARAMETER_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PARAMETER_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PARAMETER_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PARAMETER_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PARAMETER_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PARAMETER_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

	// Error Info Parameters
	private static final String PARAMETER_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

	// Name of the shared preferences that hold the status
	private static final String PREFERENCES_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager";

	// Loads and saves the playlist
	private volatile Playlist.PlaylistLoader storage;

	// Expands the current playlist
	private volatile Playlist.PlaylistExpander expander;

	// Working status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Set once a cancel action has been received
	private volatile boolean cancelled;

	// The Local Broadcast Manager
    private LocalBroadcastManager broadcaster;	
	
	/**
	 * Every action and broadcast name above starts with this prefix, so a receiver can match all
	 * of this service's intents by prefix; the extra keys use a different prefix and do not match
	 * it.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819380_fe194d7a64.PlaylistManager.";
	}

	/**
	 * An intent lacking the max-age extra falls back to 24 hours in onHandleIntent, so intents
	 * from here always carry an explicit value.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819380_fe194d7a64_PlaylistManager.class);
		intent.putExtra(PARAMETER_FILENAME, filename);
		// A max age of 0 disables the staleness check
		intent.putExtra(PARAMETER_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	/**
	 * Reads the status from SharedPreferences rather than from the instance field, so any
	 * component with a context can query it, even after the service is gone; when nothing is
	 * stored it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sPrefs = cw.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sPrefs != null) {
			if (sPrefs.contains("STATUS")) {
				// The stored string must be an exact PlaylistStatus name, because valueOf throws
				// IllegalArgumentException for any other value.
				status = PlaylistStatus.valueOf(sPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	/**
	 * Keeps the field used in outgoing broadcasts and the persisted copy read by getStatus in
	 * step, so status changes should go through here.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sPrefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sPrefs != null) {
			SharedPreferences.Editor editor = sPrefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit blocks until the write finishes; every setStatus call is reached from
				// onHandleIntent, so this runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the current status name so receivers can tell which phase failed, for example
	 * ERROR_LOADING versus CANCELLED_EXPANDING, which means setStatus must run first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();			
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAMETER_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(PARAMETER_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PARAMETER_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Shared across the process rather than held per instance: load and expand broadcasts replace
	 * it, while SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Each of these helpers does its own SharedPreferences read, which lets a component check for
	 * a running command before starting a conflicting one.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns a playlist only when the file loads and is fresh. Otherwise it returns null, with
	 * status set to STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reports it
	 * was cancelled or failed. The loader is kept in storage so it can be cancelled from other
	 * threads.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		storage = new Playlist.PlaylistLoader();	
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);

				if (storage.isCancelled() || storage.hasFailed()) {
					return playlist;
				}

				boolean loadFromFile = true;
				long age = now - storage.timestamp;
				// Example: a maxAge of 86,400,000 (24 h) and a timestamp 25 h old give age
				// 90,000,000 > maxAge, so the result is STALE and null; a timestamp later than now
				// gives a negative age, which is also STALE.
				if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
					loadFromFile = false;
					setStatus(PlaylistStatus.STALE);
				}
				if (loadFromFile) {
					playlist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	public Audioplayer_1594819380_fe194d7a64_PlaylistManager() {
		super("Audioplayer_1594819380_fe194d7a64_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get a handle to the broadcast manager     
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A save in progress is left to finish, but a running load or expand is cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isRunning() || storage.isPending())) {
				// Stop a load that is still going on
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel takes effect while the worker is
	 * still busy; super still queues the cancel intent, which then matches no branch in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// While this instance lives, any LOAD or EXPAND it still handles ends as
				// cancelled; SAVE does not check this flag.
				cancelled = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {	

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(PARAMETER_FILENAME);
				// The 24-hour default applies only when the intent has no max-age extra.
				long maxAgeMilliSecs = intent.getLongExtra(PARAMETER_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

				// The filename is empty
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// A cancel seen here wins even if a playlist was read; the expander check reflects
				// an earlier EXPAND in this same instance.
				if (cancelled == true || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					sendPlaylistLoadedBroadcast(filename, playlist);						
				} else {						
					sendPlaylistNotLoadedBroadcast(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {	
				
				setStatus(PlaylistStatus.EXPANDING);

				// The playlist that is to be expanded
				Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// The id is captured up front so that cancel and error broadcasts can still name
				// the playlist when no expanded playlist gets built.
				String playlistId = current.id;
				// All four array ids must be supplied, because a missing extra reads as 0, and
				// getStringArray throws Resources.NotFoundException for that id.
				int filesResId = intent.getIntExtra(PARAMETER_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(PARAMETER_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(PARAMETER_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(PARAMETER_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(PARAMETER_FILENAME);

				// A null filename passes the empty-string test, so a save can still be requested;
				// it then ends in ERROR_SAVING inside savePlaylist.
				boolean saveAfterExpanding = false;
				// empty file name will mean no saving
				if (!"".equals(filename)) {
					// save after expanding depending on parameter
					saveAfterExpanding = intent.getBooleanExtra(PARAMETER_SAVE_AFTER_EXPANDING, false);
				}

				// This check runs only once, before building; a cancel that arrives during the
				// build is caught by the expander check afterwards.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				} else {
					Resources resources = getResources();
					if (resources != null) {
						// The expander copies the current playlist's metadata so the rebuilt
						// playlist keeps it, while the tracks come from the four resource arrays.
						expander = new Playlist.PlaylistExpander(current.id, current.name);
						if (expander != null) {
							String[] filesArray = resources.getStringArray(filesResId);
							String[] titlesArray = resources.getStringArray(titlesResId);
							String[] descriptionsArray = resources.getStringArray(descriptionsResId);
							String[] trackTypesArray = resources.getStringArray(trackTypesResId);
							expander.category = current.category;
							expander.author = current.author;
							expander.description = current.description;
							expander.artwork = current.artwork;
							playlist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// filename will be empty
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Gets the expanded playlist. The broadcast below then replaces
					// currentPlaylist with the expanded one.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						sendPlaylistExpandedBroadcast(playlist);
					}

					// Status then moves from EXPANDED to SAVING to SAVED or ERROR_SAVING, and a
					// second broadcast follows the EXPANDED one.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
						return;
					} 
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// The filename is empty
					broadcastError(null, playlistId);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds when this intent is handled, not when it
				// was sent; a null playlist ends in ERROR_SAVING.
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(PARAMETER_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
		}
	}

	/**
	 * Needs a playlist and a non-empty filename, otherwise it reports ERROR_SAVING without
	 * touching storage. While saving, the status is SAVING, so onDestroy leaves this loader
	 * running.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage != null) {
			try {	
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Notify other components that the playlist has been saved and has a known non-empty file name
				broadcastPlaylistSaved(filename);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// Playlist has not been saved
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();			
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAMETER_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Replaces currentPlaylist before sending, so a receiver that calls getCurrentPlaylist on
	 * PLAYLIST_EXPANDED gets the new playlist.
	 */
	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		Intent broadcastIntent = new Intent();			
		broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
		
		setCurrentPlaylist(playlist);
		
		if (playlist != null) {
			broadcastIntent.putExtra(PARAMETER_PLAYLIST_ID, playlist.id);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status extra lets receivers tell STALE from NOT_FOUND or ERROR_LOADING.
	 */
	private void sendPlaylistNotLoadedBroadcast(String filename) {
		Intent broadcastIntent = new Intent();			
		broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(PARAMETER_STATUS, status.name());
		broadcastIntent.putExtra(PARAMETER_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Does nothing for null; otherwise it sets currentPlaylist before sending, just as the
	 * expanded broadcast does.
	 */
	private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();			
			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			setCurrentPlaylist(playlist);
						
			broadcastIntent.putExtra(PARAMETER_FILENAME, filename);
			broadcastIntent.putExtra(PARAMETER_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(broadcastIntent);
		}
	}
}

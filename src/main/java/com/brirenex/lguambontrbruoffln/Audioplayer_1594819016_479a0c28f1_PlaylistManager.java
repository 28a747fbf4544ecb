/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a saved playlist
 * file and checks its age, EXPAND builds a full playlist from the current playlist plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private preferences, so other components can poll it
 * through the static getters, and reports the outcome as a local broadcast. The static
 * currentPlaylist links the jobs. CANCEL is caught on the main thread in onStartCommand.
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

public class Audioplayer_1594819016_479a0c28f1_PlaylistManager extends IntentService {

	/**
	 * Set by a CANCEL intent on the main thread and read by the worker, hence volatile. Only ever
	 * set to true, so it stays set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status passed to setStatus; error and not-loaded broadcasts copy its name into
	 * EXTRA_STATUS, so it must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader and expander are held in fields rather than locals so that onStartCommand and
	 * onDestroy can cancel the running job from another thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives the service instance; LOAD and EXPAND replace it on success, EXPAND
	 * reads it as its source, and SAVE writes it out.
	 */
	private static Playlist currentPlaylist;
	
	private final static String ACTION_PREFIX = 
		"com.brirenex.lguambontrbruoffln.Audioplayer_1594819016_479a0c28f1.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private final static String ACTION_LOAD = 
		ACTION_PREFIX + "action.LOAD";
	private final static String ACTION_EXPAND = 
		ACTION_PREFIX + "action.EXPAND";
	private final static String ACTION_SAVE = 
		ACTION_PREFIX + "action.SAVE";
	private final static String ACTION_CANCEL = 
		ACTION_PREFIX + "action.CANCEL";
	private final static String BROADCAST_PLAYLIST_LOADED = 
		ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = 
		ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED = 
		ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = 
		ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_ERROR = 
		ACTION_PREFIX + "broadcast.ERROR";

	// Extras use a shorter prefix than actions and broadcasts.
	private final static String EXTRA_PREFIX = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";

	private final static String EXTRA_FILENAME = 
		EXTRA_PREFIX + "FILENAME";
	private final static String EXTRA_MAX_AGE_MILLISECS = 
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private final static String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = 
		EXTRA_PREFIX + "TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = 
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = 
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = 
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private final static String EXTRA_PLAYLIST_ID = 
		EXTRA_PREFIX + "PLAYLIST_ID";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * This preferences file holds only the STATUS key, which lets the static getters read progress
	 * without a running service.
	 */
	private final static String PREFS_NAME = 
		"com.brirenex.lguambontrbruoffln.Audioplayer_1594819016_479a0c28f1.PlaylistManager";
	private final static String STATUS = "STATUS";

	/**
	 * Default when a resource-id extra is missing; 0 is never a valid Android resource id.
	 */
	private final static int NULL_RESOURCE = 0;
	// One day.
	private final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	public Audioplayer_1594819016_479a0c28f1_PlaylistManager() {
        super("Audioplayer_1594819016_479a0c28f1_PlaylistManager");
    }

	/**
	 * Keeps the in-memory value and the persisted value in step, so callers of getStatus see what
	 * this worker last set.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns UNKNOWN when nothing has been stored yet; a stored name that matches no
		// PlaylistStatus constant would make valueOf throw IllegalArgumentException.
		return (sp != null) && sp.contains(STATUS) ?
			PlaylistStatus.valueOf(sp.getString(STATUS, defaultStatus.name())) :
			defaultStatus;
	}

	/**
	 * Same lookup as getStatus, true only for LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		status = (sp != null) && sp.contains(STATUS) ?
			PlaylistStatus.valueOf(sp.getString(STATUS, status.name())) :
			status;
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Creates an intent that makes this service load the playlist
	 * from the given file, regardless of its age.
	 */
	static Intent createLoadIntent(
			Context context,
			String filename) {
		
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1594819016_479a0c28f1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, because loadPlaylist applies it only when
		// maxAgeMilliseconds is greater than 0.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 
				0L);

		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers use this manager, so they depend on onCreate having run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Wraps the playlist in a PlaylistLoader and writes it, ending in SAVED or ERROR_SAVING with a
	 * matching broadcast. Assigning playlistLoader here means onDestroy sees a loader while status
	 * is SAVING and leaves it alone.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.save(this, filename);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (success) {
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Receivers tell which stage failed from the status name; filename and playlist id are added
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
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

	/**
	 * Returns null when the file is missing, reading throws, the file is stale, or the loader was
	 * cancelled or failed. The status left behind tells these cases apart: NOT_FOUND,
	 * ERROR_LOADING or STALE, and LOADING unchanged for cancel or failure.
	 */
	private Playlist loadPlaylist(
    		String filename,
    		long maxAgeMilliseconds) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return playlist;
		}
		try {
			// Taken before load, so the time spent reading does not count toward the age.
			long now = System.currentTimeMillis();
			playlistLoader.load(this, filename);
			if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
				long age = now - playlistLoader.timestamp;
				// A negative age, from a timestamp in the future, also counts as stale. Example:
				// with a max age of 86400000 and a file stamped 90000000 ms ago, the age exceeds
				// the limit, so the status is STALE and null is returned. A max age of 0 accepts
				// any age.
				if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds))) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = playlistLoader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before the LOADED broadcast goes out.
				AudioService.onPlaylistLoaded(playlist);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent == null) {
    		return;
    	}
    	final String action = intent.getAction();
    	if (ACTION_LOAD.equals(action)) {
    		setStatus(PlaylistStatus.LOADING);
	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	// Falls back to one day when the extra is absent.
	    	final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
	    	if ((filename == null) || ("".equals(filename))) {
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    		broadcastError(filename, null);
	    		return;
	    	}
	    	Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
	    	// A cancel that arrives during loadPlaylist overrides its result, so even a loaded
	    	// playlist is dropped. && binds tighter than ||, so each null check guards only its
	    	// own isCancelled call.
	    	if (cancelled || (playlistLoader != null) && (playlistLoader.isCancelled())
	    			|| (playlistExpander != null) && playlistExpander.isCancelled()) {
	    		setStatus(PlaylistStatus.CANCELLED_LOADING);
	    		broadcastError(filename, null);
	    		return;
	    	}
			if (playlist != null) {
				if (playlist != null) {
					Intent outputIntent;
					outputIntent = new Intent();
					outputIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on success, so a failed load keeps the previous
					// playlist for EXPAND and SAVE.
					currentPlaylist = playlist;
					outputIntent.putExtra(EXTRA_FILENAME, filename);
					outputIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(outputIntent);
				}
			} else {
				Intent outputIntent = new Intent();
				outputIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the status loadPlaylist left, so receivers can tell a stale file from a
				// missing or unreadable one.
				outputIntent.putExtra(EXTRA_STATUS, status.name());
				outputIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(outputIntent);
			}
    	} else if (ACTION_EXPAND.equals(action)) {
    		setStatus(PlaylistStatus.EXPANDING);
    		Playlist playlist = null;
    		// The static is read once so the whole expansion works on one snapshot even if
    		// setCurrentPlaylist runs meanwhile.
    		final Playlist genericPlaylist = currentPlaylist;
    		String playlistId = null;
    		int filesResId;
    		int titlesResId;
    		int descriptionsResId;
    		int trackTypesResId;
    		String filename;
    		boolean savePlaylist;
    		
    		if (genericPlaylist != null) {
    			playlistId = genericPlaylist.id;
    			filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, NULL_RESOURCE);
    			titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, NULL_RESOURCE);
    			descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, NULL_RESOURCE);
    			trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, NULL_RESOURCE);
    			
    			filename = intent.getStringExtra(EXTRA_FILENAME);
    			// Saving needs the flag and a filename that is not empty. A null filename passes
    			// this check, and savePlaylist then rejects it with ERROR_SAVING.
    			savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    			
    			// A cancel that arrived before expansion started ends the job here.
    			if (cancelled) {
    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    		broadcastError(null, genericPlaylist.id);
    	    		return;
    			} else if (genericPlaylist != null) {
	    			Resources res = getResources();
	    			if (res != null) {
	    				playlistExpander = new Playlist.PlaylistExpander(genericPlaylist.id, genericPlaylist.name);
	    				if (playlistExpander != null) {
		    				// Each resource id selects one string array; the expander gets the
		    				// generic playlist's metadata and then builds tracks from the four
		    				// arrays.
		    				String[] folderResources = res.getStringArray(filesResId);
		    				String[] titleResources = res.getStringArray(titlesResId);
		    				String[] descriptionResources = res.getStringArray(descriptionsResId);
		    				String[] trackTypeResources = res.getStringArray(trackTypesResId);
		    				playlistExpander.category = genericPlaylist.category;
		    				playlistExpander.author = genericPlaylist.author;
		    				playlistExpander.description = genericPlaylist.description;
		    				playlistExpander.artwork = genericPlaylist.artwork;
		    				playlist = playlistExpander.addTracks(
		    						folderResources,
		    						titleResources,
		    						descriptionResources,
		    						trackTypeResources).build();
	    				}
	    			}
		    	}
    			
    			// Checked after build, so a cancel during expansion discards the result even if
    			// build returned a playlist.
    			if (playlistExpander != null && playlistExpander.isCancelled()) {
    	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	    		broadcastError(null, playlistId);
    	    		return;
    			}
	    		if (playlist != null) {
		    		setStatus(PlaylistStatus.EXPANDED);
		    		// AudioService hears of the new playlist before the EXPANDED broadcast. A
		    		// requested save runs only after the broadcast, moving the status from
		    		// EXPANDED through SAVING.
		    		AudioService.onPlaylistExpanded(playlist);
		    		if (playlist != null) {
						Intent outputIntent;
						outputIntent = new Intent();
						outputIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						outputIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						outputIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(outputIntent);
	                }
		    		if (savePlaylist) {
			    		savePlaylist(playlist, filename);
		    		}
	    		} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, playlistId);
	    		}
    		} else {
	    		// Without a current playlist there is nothing to expand, so the error carries
	    		// neither a filename nor an id.
	    		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    		broadcastError(null, null);
    		}
    	} else if (ACTION_SAVE.equals(action)) {
    		// savePlaylist sets SAVING again; a null currentPlaylist or a missing or empty
    		// filename ends in ERROR_SAVING.
    		setStatus(PlaylistStatus.SAVING);
    		final String filename = intent.getStringExtra(EXTRA_FILENAME);
    		savePlaylist(currentPlaylist, filename);
    	} else if (ACTION_CANCEL.equals(action)) {
    		// Cancelling is handled in onStartCommand.
    	}
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so a CANCEL takes effect while
    	// the worker is still busy with an earlier intent. The worker checks the flag and the
    	// loader and expander states after each step.
    	if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
    		// stopSelf asks the system to stop the service, and onDestroy then cancels any loader
    		// or expander still active.
    		stopSelf();
    	}
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		// A loader in use for saving, with status SAVING, is not cancelled. Only a loader that is
		// still running or pending is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && playlistLoader != null) {
			if (playlistLoader.isRunning() || playlistLoader.isPending()) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
}

/*
 * Handles load, save and expand requests for a playlist on an IntentService worker thread, one
 * intent at a time. Each request moves a status through setStatus, which updates the field and
 * commits the status name to shared preferences, and then ends in a local broadcast of success or
 * ERROR_ACTION. A successful load or expand stores its playlist in the static loadedPlaylist,
 * which later SAVE and EXPAND requests read, so a load or expand must come before them. CANCEL is
 * handled on the main thread in onStartCommand and reaches the running work through the volatile
 * storage, playlistBuilder and cancelRequested fields.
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
 * Runs load, save and expand requests one at a time on its worker thread. It reports each result
 * as a local broadcast and persists its status in shared preferences, so other components can
 * query it through readStatus.
 */
public class Audioplayer_1594822850_2908f63497_PlaylistManager extends IntentService {
	/**
	 * Every request action and every result broadcast starts with this prefix, and the screen
	 * obtains it through getActionPrefix to match the broadcasts.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822850_2908f63497.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	/**
	 * Acted on in onStartCommand rather than in the queue, so it can interrupt work that is
	 * already running.
	 */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String PLAYLIST_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_ACTION = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * Extra keys use a shorter prefix than the actions, one without the screen segment.
	 */
	public static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822850_2908f63497.PlaylistManager";
    private static final String PLAYLIST_STATUS_PREF_KEY = "STATUS";

    /**
     * Volatile because these fields are written on the worker thread and read on the main thread
     * in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by CANCEL and checked by LOAD before its result and by EXPAND before building.
     */
    private volatile boolean cancelRequested;
    /**
     * Holds the loader of the current load or save, so CANCEL and onDestroy can mark that same
     * object cancelled.
     */
    private volatile Playlist.PlaylistLoader storage;
    /**
     * Holds the expander of the current EXPAND, so CANCEL and onDestroy can cancel the build while
     * it runs.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;

    /**
     * Static, so it outlives a single service instance. SAVE and EXPAND always work on whatever
     * was last loaded or expanded, and the value is null until then.
     */
    private static Playlist loadedPlaylist;

    /**
     * Created in onCreate before any intent is handled. The broadcasts stay inside the app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a stored playlist of any
     * age is read.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	// Naming the class makes the intent go explicitly to this service.
    	Intent intent = new Intent(ACTION_LOAD, null, context, 
    			Audioplayer_1594822850_2908f63497_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// Declared as long so the value is stored as a long extra. getLongExtra returns its
    	// default for an int extra, which here would bring back the 24-hour limit.
    	long maxAgeMilliSecs = 0;
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliSecs);
    	return intent;
    }

	public Audioplayer_1594822850_2908f63497_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audioplayer_1594822850_2908f63497_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish. Only a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
        // Unlike the loader, the expander is cancelled whatever the status is.
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
		
		super.onDestroy();
	}	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread. A CANCEL placed in the queue would wait behind
        // the running request, so it is acted on here first.
        if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	            cancelRequested = true;
	        	if (storage != null) {
	        		storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
	            stopSelf();
	        }
        }
        // The CANCEL intent is still passed on and queued, but onHandleIntent matches no branch
        // for it, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Committed first, so isLoadingOrExpanding reports busy for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default (86,400,000 ms) applies only when the extra is absent.
				// createLoadIntent always sets 0.
				long maxAgeMillSecs = 24 * 60 * 60 * 1000;
				maxAgeMillSecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillSecs);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				} 
				final Playlist playlist = loadPlaylist(filename, maxAgeMillSecs);
				// loadPlaylist also returns null when cancelled. This check makes a cancelled load
				// report CANCELLED_LOADING instead of a not-loaded broadcast.
				if (cancelRequested || (storage != null && storage.isCancelled()) || 
                        (playlistBuilder != null && playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// On success the status is left as FRESH, the value loadPlaylist set.
					broadcastPlaylistLoaded(playlist, filename);
				} else {
					// If the playlist could not be loaded successfully, indicate so, too
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(Audioplayer_1594822850_2908f63497_PlaylistManager.PLAYLIST_NOT_LOADED_ACTION);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING.
					notLoadedIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// This SAVING is persisted before savePlaylist checks its inputs, so even a
				// rejected save first shows as saving.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null loadedPlaylist or a null or empty filename ends in ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is copied once, so the whole expand uses one playlist even if
                // setLoadedPlaylist replaces it meanwhile.
                Playlist basePlaylist = loadedPlaylist;
                if (basePlaylist != null) {
                    Resources res = null;
                    String basePlaylistId = basePlaylist.id;
                    // All four array IDs must be supplied. A missing one reads as 0, which is not
                    // a valid resource ID, and getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = 
                        !"".equals(filenameToSave) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    // This cancel check runs before any resources are read or any builder is
                    // created.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        res = getResources();
                        if (res != null) {
                            // Stored in the field before the build starts, so a CANCEL arriving
                            // during addTracks or build can reach it.
                            this.playlistBuilder = 
                                new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                            if (this.playlistBuilder != null) {
                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] = res.getStringArray(descriptionsResId);
                                String types[] = res.getStringArray(typesResId);
                                Playlist.PlaylistExpander expander = this.playlistBuilder;
                                // Carry the base playlist's settings over to the expanded one
                                expander.author = basePlaylist.author;
                                expander.description = basePlaylist.description;
                                expander.category = basePlaylist.category;
                                expander.artwork = basePlaylist.artwork;
                                newPlaylist = expander.
                                        addTracks(files, titles, descriptions, types).
                                        build();
                            }
                        }
                    }
                    // Cancellation is checked first, so a cancel during the build wins even if
                    // build returned a playlist.
                    if (this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the new playlist before the broadcast goes out.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            // This also replaces loadedPlaylist with the expanded playlist, so a
                            // later ACTION_SAVE saves the expanded one.
                            broadcastPlaylistExpanded(newPlaylist);
                        }
                        // The save changes the status to SAVING and then to SAVED or ERROR_SAVING,
                        // so the persisted status after this reflects the save rather than
                        // EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filenameToSave);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // Without a loaded or expanded playlist there is nothing to expand, so the
                    // error carries neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
		}
	}
	
	/**
	 * Returns the playlist only when it loads and is not stale, and sets the status to FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING along the way. Every other path returns null. A new loader
	 * replaces storage on each call.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		storage = new Playlist.PlaylistLoader();
		if (storage == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// The time is taken before loading, so the duration of the load itself does not count
			// toward the playlist's age.
			long currentTimeMilliSecs = System.currentTimeMillis();
			
			storage.load(this, filename);

			// On this early return the status stays LOADING.
			if (storage.isCancelled() || storage.hasFailed()) {
				return null;
			}
			
			// Example: with a max age of 86,400,000 ms and a save made 90,000,000 ms ago, the
			// playlist is stale. A negative difference, meaning the saved time lies ahead of the
			// clock, also counts as stale.
			long timeSinceSaveMilliSecs = currentTimeMilliSecs - storage.timestamp;
			boolean playlistStale = 
			    maxAgeMilliSecs > 0 ? (timeSinceSaveMilliSecs < 0 || timeSinceSaveMilliSecs > maxAgeMilliSecs) 
	            : false;
			if (!playlistStale) {
				// Only a fresh playlist reaches AudioService. A stale one is read from storage but
				// never built.
				playlist = storage.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
                // Send the fresh playlist to the service:
                AudioService.onPlaylistLoaded(playlist);
			} else {
                // Playlist is stale:
                setStatus(PlaylistStatus.STALE);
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
	 * Writes the given playlist through a new loader and ends with either SAVED and a saved
	 * broadcast or ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Stored in the field so that a CANCEL can reach the same object. Because the status is
		// SAVING, onDestroy leaves it alone.
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage == null) {
			return;
		}
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Every change is committed to preferences synchronously on the worker thread, so readStatus
	 * in other components sees it at once.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first, because broadcastError reads it to fill EXTRA_STATUS.
		this.status = status;
		saveStatusPref(PLAYLIST_STATUS_PREF_KEY, status);
	}

	/**
	 * Besides broadcasting, this is where a loaded playlist becomes loadedPlaylist. A null
	 * playlist sends nothing and changes nothing.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent loadedIntent = new Intent();
			loadedIntent.setAction(Audioplayer_1594822850_2908f63497_PlaylistManager.PLAYLIST_LOADED_ACTION);
			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Kept as loadedPlaylist so later SAVE and EXPAND requests operate on this playlist.
			loadedPlaylist = playlist;
			loadedIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_FILENAME, filename);
            loadedIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_PLAYLIST_ID, 
                    playlist.id);
			broadcastManager.sendBroadcast(loadedIntent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(Audioplayer_1594822850_2908f63497_PlaylistManager.PLAYLIST_SAVED_ACTION);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(Audioplayer_1594822850_2908f63497_PlaylistManager.PLAYLIST_EXPANDED_ACTION);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // This replaces the loaded playlist with the expanded one.
            loadedPlaylist = playlist;
            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(expandedIntent);
        }
    }

	/**
	 * Reads the status field for EXTRA_STATUS, so every caller must call setStatus before calling
	 * this. Null arguments are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(Audioplayer_1594822850_2908f63497_PlaylistManager.ERROR_ACTION);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_FILENAME, filename);
		}
        if (playlistId != null) {
            errorIntent.putExtra(Audioplayer_1594822850_2908f63497_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Uses the same file name and mode as saveStatusPref, so it reads exactly what the service
		// last committed.
		SharedPreferences sharedPref = context.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains(PLAYLIST_STATUS_PREF_KEY)) {
				String statusText = sharedPref.getString(PLAYLIST_STATUS_PREF_KEY, 
						PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusText);
			}
		}

		return status;
	}
	
	/**
	 * commit writes to storage before returning, so the status is on disk as soon as the setStatus
	 * call ends. Its boolean result is not checked.
	 */
	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences sharedPref = getSharedPreferences(
				PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the same object the service holds, so changes made by the screen are seen by later
	 * SAVE requests.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist) {
		Audioplayer_1594822850_2908f63497_PlaylistManager.loadedPlaylist = playlist;
	}
	
	/**
	 * The status is read from preferences and persists across processes. A LOADING or EXPANDING
	 * value that was never replaced still reads as busy.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
	}

    static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
        // Only EXPANDING counts. LOADING reads as not busy here.
        return PlaylistStatus.EXPANDING.equals(status);
    }

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// SAVING is also set at the start of an EXPAND that saves afterwards.
		return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
	}

	public static String getActionPrefix() {
		// Only the action prefix is exposed. The extra keys use EXTRA_PREFIX.
		return ACTION_PREFIX;
	}
}

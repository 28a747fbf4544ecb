/*
 * Background service that loads, expands and saves one playlist on its worker thread and reports
 * each outcome through local broadcasts. The intent's action picks the branch in onHandleIntent. A
 * load keeps its result in a static field, a later expand reads and replaces it, and a save writes
 * whatever is held there. Each status change goes to a field and to shared preferences, so other
 * components can read it through the static query methods. A cancel intent is handled in
 * onStartCommand on the main thread, where it sets flags that a running request checks.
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

public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name is built from this prefix, which getActionPrefix returns.
	 */
	private static final String ACTION_BASE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820604_9fbcfb3869.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
	/**
	 * Extras use a different prefix from actions, so senders must use these constants rather than
	 * build keys from getActionPrefix.
	 */
	private static final String EXTRA_BASE = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME_BASE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820604_9fbcfb3869.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Last loaded or expanded playlist
	private static Playlist loadedPlaylist;
	
	// Used to load and save playlist files
	private volatile Playlist.PlaylistLoader fileLoader;
	
	// Used to expand the loaded playlist with the tracks from the resource arrays
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a cancel intent and never cleared, so every later load or expand in this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	public AudioplayerPlaylistManager() {
		super("Audioplayer_1594820604_9fbcfb3869_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While a save is in progress the loader is left alone; only a running or pending load is
		// marked cancelled.
		if(status != PlaylistStatus.SAVING && fileLoader != null && (fileLoader.isRunning() || fileLoader.isPending())) {
			fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * If either playlist or filename is null or empty, or saving fails, an ERROR_SAVING status will be broadcast,
	 * otherwise the playlist will be saved.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Kept in the field so that onStartCommand and onDestroy can reach the loader.
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if(fileLoader == null) {
				return;
			}
			try {
				fileLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// broadcastError reads the status field, so ERROR_SAVING must be set first for the
		// broadcast to carry it.
		broadcastError(filename, null);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, which handles one intent at a time in arrival
		// order.
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default (86,400,000 ms) applies only when the extra is absent;
				// createLoadIntent always sends 0, which loadPlaylist treats as no age limit.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedList = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is discarded and reported as CANCELLED_LOADING.
					if(cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(loadedList != null) {
						if(loadedList != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before its id is read for the broadcast.
							setLoadedPlaylist(loadedList);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// A null result gets its own broadcast with the status loadPlaylist left,
						// such as STALE or NOT_FOUND, or LOADING if the loader failed without
						// throwing.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
            } else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);

            	// Expansion works on whatever playlist an earlier load or expand left in the
            	// static field; if there is none, it fails at once with no playlist id.
            	Playlist playlist = loadedPlaylist;
            	if(playlist == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	final String playlistId = playlist.id;
            	// Callers must supply all four array ids, because the default 0 names no resource.
            	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saving afterwards needs the flag and a filename that is not empty; a null
            	// filename passes this test and is then rejected by savePlaylist.
            	final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            	if(cancelled) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
        			return;
            	} else if(playlist != null) {
            		Resources res = getResources();
            		if(res != null) {
                		String[] titles;
                		String[] descs;
                		String[] types;
                		String[] files;

                		// Kept in the field so that a cancel can reach it during addTracks; id,
                		// name and the metadata are copied from the loaded playlist.
                		this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    	if(expander != null) {
                    		files = res.getStringArray(filesResId);
                    		titles = res.getStringArray(titlesResId);
                    		descs = res.getStringArray(descriptionsResId);
                    		types = res.getStringArray(trackTypesResId);
                    		expander.author = playlist.author;
                    		expander.description = playlist.description;
                    		expander.category = playlist.category;
                    		expander.artwork = playlist.artwork;

                    		playlist = expander.addTracks(files, titles, descs, types).build();
                    	} else {
                    		playlist = null;
                    	}
                	} else {
                		playlist = null;
                	}
            	}
            	// Checked before the result, so a cancel during addTracks or build reports
            	// CANCELLED_EXPANDING even if a playlist came back.
            	if(this.expander != null && this.expander.isCancelled()) { // Expansion cancelled
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
            	} else if(playlist != null) {
            		// Playlist expanded successfully
        			setStatus(PlaylistStatus.EXPANDED);
            		// AudioService is told about the playlist before the static field is replaced
            		// and the broadcast is sent.
            		AudioService.onPlaylistExpanded(playlist);
					if(playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setLoadedPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// The save runs within this same request, so its SAVING and then SAVED or
					// ERROR_SAVING status overwrites EXPANDED.
					if(saveAfter == true) {
						savePlaylist(playlist, filename);
					}
            	} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
            	}
            } else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
            	// If nothing has been loaded this is null, and savePlaylist reports ERROR_SAVING.
            	Playlist playlist = loadedPlaylist;
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
        		savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand()
            }
		}
	}
	
    /**
     * Carries the current status name, so callers set the status first; filename and id are added
     * only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		broadcastManager.sendBroadcast(broadcastIntent);
	}

    private void broadcastPlaylistSaved(String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(PREF_STATUS, status);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(AudioplayerPlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;

				if(fileLoader != null) {
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
        		AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    // Returns null if the file is stale, missing, unreadable or the load was cancelled
    private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
    	// A new loader replaces the field on every load, so a cancel or onDestroy acts on the
    	// current one.
    	fileLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if(fileLoader != null) {
	    	try {
				// The clock is read before loading, so age is measured from the start of the load.
				long now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				
				// If the loader was cancelled or failed without throwing, playlist stays null and
				// the status stays LOADING.
				if(!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
					long age = now - fileLoader.timestamp;
					// With a max age of 3,600,000 and a file stamped 5,000,000 ms before now, age
					// exceeds the limit, giving STALE; a timestamp in the future gives a negative
					// age, which is also stale.
					if(maxAgeInMilliSecs > 0L && (age < 0L || age > maxAgeInMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {
						playlist = fileLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
    }

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		AudioplayerPlaylistManager.loadedPlaylist = playlist;
	}
	
	/**
	 * Reads the last status stored in the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_BASE, Context.MODE_PRIVATE);
		final PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;
		PlaylistStatus value = defaultValue;
		if(prefs != null) {
			final String key = PREF_STATUS;
			// Without the key, UNKNOWN is returned; a stored name that matches no constant makes
			// valueOf throw IllegalArgumentException.
			if(prefs.contains(key)) {
				value = PlaylistStatus.valueOf(prefs.getString(key, defaultValue.name()));
			}
		}
		return value;
	}
	
	private void putStatusPref(String key, PlaylistStatus value) {
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME_BASE, Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}
	
    /**
     * These read the last status from preferences rather than a service instance, so the result
     * holds until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Broadcast names share this prefix, but extras and the preferences file use other prefixes.
     */
    public static String getActionPrefix() {
    	return ACTION_BASE;
    }
}

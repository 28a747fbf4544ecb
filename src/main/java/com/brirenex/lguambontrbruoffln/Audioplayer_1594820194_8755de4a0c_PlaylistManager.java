/*
 * Loads, expands and saves a playlist on an IntentService worker thread and reports each outcome
 * as a LocalBroadcastManager broadcast. Every stage change goes through setStatus, which keeps a
 * volatile field and a private SharedPreferences entry in step, so other components can poll
 * progress through readStatus and the is… helpers. LOAD reads a file through
 * Playlist.PlaylistLoader, rejects it as STALE when it is too old, and publishes it as the static
 * currentPlaylist. EXPAND rebuilds currentPlaylist from four string-array resources through
 * Playlist.PlaylistExpander and can then save it, and SAVE writes currentPlaylist to a file, so
 * both need a prior successful LOAD or setCurrentPlaylist. ACTION_CANCEL is acted on in
 * onStartCommand, on the main thread, so it can flag the loader or expander that onHandleIntent is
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

/**
 * Intents are handled one at a time on the single worker thread, while onStartCommand and
 * onDestroy run on the main thread, which is why the fields they share are volatile.
 */
public class Audioplayer_1594820194_8755de4a0c_PlaylistManager extends IntentService {
    
    private static final String PACKAGE_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820194_8755de4a0c.PlaylistManager.";
    

    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String BROADCAST_PREFIX = PACKAGE_PREFIX + "broadcast.";
    
    
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Preferences file that holds the persisted status under KEY_STATUS, readable by any
     * ContextWrapper through readStatus.
     */
    public static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820194_8755de4a0c.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    
    /**
     * Replaced by each load and each save, so this always refers to the most recent loader, and
     * that loader is the one a cancel flags.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Sent as EXTRA_STATUS in error and not-loaded broadcasts, so receivers can tell which stage
     * ended the request.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ACTION_CANCEL sets this, and nothing resets it, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled = false;
    
    public Audioplayer_1594820194_8755de4a0c_PlaylistManager() {
        super("Audioplayer_1594820194_8755de4a0c_PlaylistManager");
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }
    
    /**
     * Static, so it outlives service instances; it is replaced only by a successful LOAD or
     * EXPAND, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    
    @Override
    public void onCreate() {
        super.onCreate();        
        // Every broadcast helper uses this manager, and the framework runs onCreate before any
        // intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Carries the current status name, so receivers learn which stage failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR); 
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
        	// A running save is not cancelled.
        	if (storage != null) {
        		// Only a pending or running loader is flagged; one that has already finished or
        		// failed keeps its state.
        		if (storage.isPending()) {
        			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		} else if (storage.isRunning()) {
        			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
        	}
        }
        // The expander is cancelled whatever the status, including during a save that follows an
        // expand.
        if (builder != null) {
        	if (builder.isPending() || builder.isRunning()) {
        		builder.cancel();
        	}
        }
        super.onDestroy();
    }
    
    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the file is
     * young enough; otherwise it returns null and the status tells why, except that a failed
     * loader that throws nothing leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before loading, so the time spent reading does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isCancelled() || storage.hasFailed()) {
                	// Nothing is read when cancelled or failed.
                } else {
                    long fileAge = now - storage.timestamp;
                    // A maxAgeMillis of 0 turns the age check off. With 86400000 and a timestamp
                    // 90000000 ms old, fileAge exceeds the limit and gives STALE; a negative age,
                    // from a timestamp in the future, also gives STALE.
                    if ((maxAgeMillis > 0L) && ((fileAge < 0) || (fileAge > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent publishes currentPlaylist and
                        // sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
            	e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so isLoadingOrExpanding reports
                // true as soon as handling starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 when the extra is absent; createLoadIntent sends 0 to turn
                // the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over a loaded result, and a cancelled expander left from
                    // an earlier EXPAND also counts; currentPlaylist then stays as it was.
                    if (cancelled || ((storage != null) && (storage.isCancelled())) || ((builder != null) && (builder.isCancelled()))) {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                    		if (playlist != null) {
    	                        Intent broadcastIntent = new Intent();
    	                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED); 
    	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	                        currentPlaylist = playlist;
    	                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    	                        broadcastManager.sendBroadcast(broadcastIntent);
                    		}
                        } else {
	                        Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED); 
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
	                        // apart, or LOADING when the loader failed without throwing.
	                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                        broadcastManager.sendBroadcast(broadcastIntent);
                       }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once into a local, so the build and the reported id
                // come from the same object even if it is replaced meanwhile.
                final Playlist contracted = currentPlaylist;
                Playlist expanded = null;
                String playlistId = null;
                if (contracted != null) {
                	playlistId = contracted.id;
	                    // Each id must name a string-array resource, because getStringArray throws
	                    // Resources.NotFoundException for an unknown id, and 0 is the default when
	                    // an extra is absent.
	                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                    // Saving needs the flag and a non-empty filename; a missing filename
	                    // passes this test, and savePlaylist then reports ERROR_SAVING for it.
	                    final boolean saveAfterExpanded = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	                	// A cancel that arrived before the build starts ends the request here
	                	// without creating an expander.
	                	if (cancelled) {
	                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                		broadcastError(null, contracted.id);
	                		return;
	                	} else if (contracted != null) {
		                	Resources resources = getResources();
		                    if (resources != null) {
				            	// The expander is kept in the field so onStartCommand and
				            	// onDestroy can cancel it while the tracks are added; the metadata
				            	// is copied from the current playlist.
				            	builder = new Playlist.PlaylistExpander(contracted.id, contracted.name);
				                if (builder != null) {
			                        final String[] filenames = resources.getStringArray(filesResId);
	                            final String[] titles = resources.getStringArray(titlesResId);
			                        final String[] descriptions = resources.getStringArray(descriptionsResId);
			                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
				                	builder.description = contracted.description;
				                	builder.author = contracted.author;
				                	builder.artwork = contracted.artwork;
				                	builder.category = contracted.category;
				                    expanded = builder.addTracks(filenames, titles, descriptions, trackTypes).build();
				                }
		                    }
	                	}
	                	// Cancellation is checked before success, so a cancelled build is reported
	                	// as CANCELLED_EXPANDING even if build returned a playlist.
	                	if ((builder != null) && (builder.isCancelled())) {
		            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            		broadcastError(null, playlistId);
	            		} else if (expanded != null) {
	            			setStatus(PlaylistStatus.EXPANDED);
	            			// AudioService receives the expanded playlist, which becomes current
	            			// just below.
	            			AudioService.onPlaylistExpanded(expanded);
	                        if (expanded != null){
		                        Intent broadcastIntent = new Intent();
		                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED); 
		                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                        currentPlaylist = expanded;
		                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		                        broadcastManager.sendBroadcast(broadcastIntent);
	                        }
	            			// The save runs after the EXPANDED broadcast, so the status then moves
	            			// on to SAVED or ERROR_SAVING.
	            			if (saveAfterExpanded) {
	            				savePlaylist(expanded, filename);
	            			}
	            		} else {
	            			setStatus(PlaylistStatus.ERROR_EXPANDING);
	            			broadcastError(null, playlistId);
	            		}
                } else {
                		// With no current playlist, EXPAND fails at once and no playlist id is
                		// sent.
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, null);
                }
              } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again and turns a null current playlist or filename
                // into ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand.
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1594820194_8755de4a0c_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * The max age is set to 0, so a playlist loaded through this intent is never rejected as
     * STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820194_8755de4a0c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * component and keep the last value after the service stops.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
            	cancelled = true;
            	if (storage != null) {
            		storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (builder != null) {
            		builder.cancel();
            	}
            	stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    private void storeStatus(String key, PlaylistStatus status) {
    	SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (sp != null) {
	    	SharedPreferences.Editor editor = sp.edit();
	    	if (editor != null) {
	    		editor.putString(key, status.name());
	    		// commit writes synchronously, so readStatus sees the new value as soon as
	    		// setStatus returns.
	    		editor.commit();
	    	}
    	}
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((sp != null) && (sp.contains(KEY_STATUS))) {
        	status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Every status change goes through here, so the field and the stored value stay the same.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	storeStatus(KEY_STATUS, status);
    }	      
    
    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a new loader, which replaces storage, writes it, and ends with SAVED and a
     * saved broadcast, or with ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
    			setStatus(PlaylistStatus.ERROR_SAVING);
        		broadcastError(filename, null);
    		} else {
    			setStatus(PlaylistStatus.SAVING);
    			storage = new Playlist.PlaylistLoader(playlist);
    			if (storage != null) {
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
    		}
    	
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED); 
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
    
}

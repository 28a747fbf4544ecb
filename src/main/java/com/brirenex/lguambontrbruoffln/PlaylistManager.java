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
 * IntentService handles one intent at a time on a worker thread. Status is also written to
 * SharedPreferences so that code outside the service can read it through getStatus.
 */
public class PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819989_847571d618.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.";
	
	/* 
	 * Send a LOAD intent to load a playlist.
	 * This intent's extras must include EXTRA_FILENAME and may include EXTRA_MAX_AGE_MILLISECS
	 * (defaults to 24 hours).  If the age of the playlist (ms since last updated) exceeds 
	 * EXTRA_MAX_AGE_MILLISECS, it will be considered too stale and this load will fail.
	 */
    public static final String ACTION_LOAD =
        ACTION_PREFIX + "action.LOAD";
    /* 
	 * Send an EXPAND intent to expand a playlist.
	 * This intent's extras must include EXTRA_FILES_RES_ID  Optionally, it can contain an
	 * EXTRA_FILENAME and an EXTRA_SAVE_AFTER_EXPANDING.  When the expansion of the playlist
	 * is complete, if EXTRA_SAVE_AFTER_EXPANDING is true, the playlist will be saved.
	 */
    public static final String ACTION_EXPAND =
        ACTION_PREFIX + "action.EXPAND";
    /* 
	 * Send a SAVE intent to save the current playlist to file.
	 * This intent's extras must include EXTRA_FILENAME.
	 */
    public static final String ACTION_SAVE =
        ACTION_PREFIX + "action.SAVE";
    /* 
	 * Send a CANCEL intent to cancel an action currently in progress.  A CANCEL intent
	 * can stop any EXPAND or LOAD intent in progress, but will not interrupt a SAVE
	 * intent as it is in progress.
	 */
    public static final String ACTION_CANCEL =
        ACTION_PREFIX + "action.CANCEL";
    
    /* 
	 * This broadcast is sent when a playlist is successfully loaded.  LOAD intents
	 * should result in a PLAYLIST_LOADED, a PLAYLIST_NOT_LOADED or an ERROR broadcast.
	 */
    public static final String BROADCAST_PLAYLIST_LOADED =
        ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /* 
	 * This broadcast is sent when a playlist is successfully expanded.  EXPAND intents
	 * should result in either a PLAYLIST_EXPANDED broadcast or an ERROR broadcast.
	 */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /* 
	 * This broadcast is sent when a playlist is successfully saved.  SAVE intents
	 * should result in either a PLAYLIST_SAVED broadcast or an ERROR broadcast.
	 */
    public static final String BROADCAST_PLAYLIST_SAVED =
        ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /* 
	 * This broadcast is sent when an action fails or is cancelled.
	 * It always includes EXTRA_STATUS, which gives the PlaylistStatus at the time of error.
	 * It includes EXTRA_FILENAME when a filename is known and EXTRA_PLAYLIST_ID
	 * when a playlist id is known.
	 */
    public static final String BROADCAST_ERROR =
        ACTION_PREFIX + "broadcast.ERROR";
    /* 
	 * This broadcast is sent when a LOAD intent does not produce a playlist, for example
	 * because the playlist is stale.  It includes EXTRA_STATUS and EXTRA_FILENAME.
	 */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /*
	 * Extras included with PlaylistManager Actions:
	 * 		EXTRA_STATUS: A String that represents the PlaylistStatus of the PlaylistManager.
	 */
    public static final String EXTRA_STATUS =
        EXTRA_PREFIX + "extra.STATUS";
    /*
	 * Extras included with PlaylistManager Actions:
	 * 		EXTRA_FILENAME: The filename of the playlist being acted upon.
	 */
    public static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "extra.FILENAME";
    /*
	 * Extras included with PlaylistManager Actions:
	 * 		EXTRA_PLAYLIST_ID: The String that identifies a playlist.
	 */
    public static final String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
    /*
	 * Included with an EXPAND intent:
	 * 		EXTRA_FILES_RES_ID: An int that represents the resource id that will be loaded as
     *  	the String[] of files to be expanded.
	 */
    public static final String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + "extra.FILES_RES_ID";
    /*
	 * Included with an EXPAND intent:
	 * 		EXTRA_TITLES_RES_ID: An int that represents the resource id that will be loaded as
     *  	the String[] of titles that correspond to the list of files.
	 */
    public static final String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + "extra.TITLES_RES_ID";
    /*
	 * Included with an EXPAND intent:
	 * 		EXTRA_DESCRIPTIONS_RES_ID: An int that represents the resource id that will be 
	 * 		loaded as the String[] of descriptions that correspond to the list of files.
	 */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    /*
	 * Included with an EXPAND intent:
	 * 		EXTRA_TRACK_TYPES_RES_ID: An int that represents the resource id that will be loaded as
     *  	the String[] of TrackTypes that correspond to the list of filenames being loaded.
	 */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /*
	 * Included with an EXPAND intent:
	 * 		EXTRA_SAVE_AFTER_EXPANDING: A boolean value used to indicate whether or not the 
	 * 		playlist should be saved after it has been expanded.
	 */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    /*
	 * Included with a LOAD intent:
	 * 		EXTRA_MAX_AGE_MILLISECS: A long value that represents the maximum age in milliseconds 
	 * 		of the playlist that you are willing to accept.  Playlist age will be calculated by
	 * 		comparing the current system time to the playlist's timestamp.  If its age exceeds
	 * 		a positive maximum, then the playlist fails to load and a PLAYLIST_NOT_LOADED
	 * 		broadcast will be sent.
	 */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Static, so the current playlist is shared by every instance of this service in the process
     * and outlives any one instance.
     */
    private static Playlist currentPlaylist;
    
	public PlaylistManager() {
		super("Audioplayer_1594819989_847571d618_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check, because only a positive max age is enforced.
	 * Without this extra the LOAD default is 24 hours.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class); 
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
    /**
     * Updates the in-memory field and the stored value together. commit() writes synchronously, so
     * the new status can be read once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	saveStatus("STATUS", status);
    }

    /**
     * The enum name is stored as text and read back with valueOf. Renaming a PlaylistStatus
     * constant therefore makes a previously stored value unreadable.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences preferences = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819989_847571d618.PlaylistManager", Context.MODE_PRIVATE);
    	if (preferences == null) {
    		return;
    	}
    	
    	SharedPreferences.Editor editor = preferences.edit();
    	if (editor == null) {
    		return;
    	}
    	
    	editor.putString(key, status.name());
    	editor.commit();
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet. It reads only from preferences, so it
     * works without a running service instance.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

    	SharedPreferences preferences = contextWrapper.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819989_847571d618.PlaylistManager", Context.MODE_PRIVATE);
    	if ((preferences != null) && (preferences.contains("STATUS"))) {
    		playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}

    	return playlistStatus;
    }
    
	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast,
	 * which may carry no filename.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
		}
		
		// SAVING must be set before the write starts. onDestroy checks it so that it does not
		// cancel loadTask during a save.
		setStatus(PlaylistStatus.SAVING);
		
        loadTask = new Playlist.PlaylistLoader(playlist);
        if (loadTask == null) {
        	return;
        }
		
        try {
			loadTask.save(this, playlistFilename);
	        setStatus(PlaylistStatus.SAVED);
	        
	        broadcastPlaylistSaved(playlistFilename);
		} catch (IOException e) {
			e.printStackTrace();
			
	        setStatus(PlaylistStatus.ERROR_SAVING);
	        
	        broadcastError(playlistFilename, null);
		}
	 }

    private void broadcastPlaylistSaved(String playlistFilename) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, playlistFilename);
    	
    	broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The broadcast carries the current status, so callers must call setStatus before this method.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, this.status.name());
    	if (playlistFilename != null) {
        	intent.putExtra(EXTRA_FILENAME, playlistFilename);
    	}
    	if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}

    	broadcastManager.sendBroadcast(intent);
    }
    
	/**
	 * Returns null when the load is cancelled, stale, not found or fails. The status set here
	 * tells these cases apart.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillisecs) {
        loadTask = new Playlist.PlaylistLoader();
        if (loadTask == null) {
        	return null;
        }
		
		Playlist toReturn = null;
        try {
    		// The time is taken before the file is read, so the age is measured from the start of
    		// the load.
    		long now = System.currentTimeMillis();
    		loadTask.load(this, playlistFilename);
    		
            // A cancelled or cancelling loader is neither parsed nor given a status here, so the
            // status stays LOADING.
            if (loadTask.isCancelled()) {
            	// The task was cancelled, don't process it.
            	
            } else if (loadTask.hasFailed()) {
            	// The task is being cancelled, don't process it.
            	
            } else {
                // Example: a timestamp of 1,000 and now of 5,000 give an age of 4,000. With a max
                // of 3,600 that is STALE. A negative age, meaning a timestamp in the future, is
                // also STALE when the max is positive.
                long playlistAgeMillis = now - loadTask.timestamp;
                if ((maxAgeMillisecs > 0) && ((playlistAgeMillis < 0) || (playlistAgeMillis > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                	return null;
                } else {
                    Playlist parsedPlaylist = loadTask.getPlaylist(this);
                    
            		toReturn = parsedPlaylist;
                    
                    setStatus(PlaylistStatus.FRESH);
                    
                    // AudioService is notified before onHandleIntent sets currentPlaylist and
                    // sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(toReturn);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
		}
        
		return toReturn;
	}

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
	static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
	/**
	 * Reads the stored status rather than the field, so callers outside the service can query it.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
    	boolean toReturn;
    	
    	PlaylistStatus playlistStatus = getStatus(contextWrapper);
    	toReturn = ((playlistStatus == PlaylistStatus.EXPANDING));

		return toReturn;
	}

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	boolean toReturn;
    	
    	PlaylistStatus playlistStatus = getStatus(contextWrapper);
    	toReturn = ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));

		return toReturn;
	}

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	boolean toReturn;
    	
    	PlaylistStatus playlistStatus = getStatus(contextWrapper);
    	toReturn = ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));

		return toReturn;
	}

    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }

	@Override
	public void onCreate() {
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A loader is never cancelled while SAVING, so a save in progress is not interrupted.
        if ((status != PlaylistStatus.SAVING) && (loadTask != null) && ((loadTask.isRunning()) || (loadTask.isPending()))) {
        	loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expandTask != null) && ((expandTask.isRunning()) || (expandTask.isPending()))) {
            expandTask.cancel();
        }
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// 86400000 ms is 24 hours, used when the intent has no max age.
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if ((playlistFilename == null) || ("".equals(playlistFilename))) {
	            setStatus(PlaylistStatus.ERROR_LOADING);
	            broadcastError(playlistFilename, null);
	            return;
			}
			
			Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxAgeMillisecs);

	        // The load counts as cancelled if a cancel was requested or either task reports it was cancelled.
			if ((cancelled) || ((loadTask != null) && (loadTask.isCancelled())) || ((expandTask != null) && (expandTask.isCancelled()))) {
	            setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(playlistFilename, null);
			} else {
				if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
				    	Intent intentLoaded = new Intent();
				    	intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
				    	intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		
				    	// currentPlaylist is set before the broadcast goes out, so receivers
				    	// calling getCurrentPlaylist see the new playlist.
				    	setCurrentPlaylist(loadedPlaylist);
				    	
		            	intentLoaded.putExtra(EXTRA_FILENAME, playlistFilename);
		            	intentLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
		            	
				    	broadcastManager.sendBroadcast(intentLoaded);
					}
				} else {
			    	// EXTRA_STATUS tells the receiver why nothing loaded: STALE, NOT_FOUND,
			    	// ERROR_LOADING, or still LOADING if the loader was cancelling.
			    	Intent intentNotLoaded = new Intent();
			    	intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    	intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
			    	intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
			    	intentNotLoaded.putExtra(EXTRA_FILENAME, playlistFilename);
			    	broadcastManager.sendBroadcast(intentNotLoaded);
				}
			}
					
			return;
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
	    	// EXPAND works on the current playlist, which must be set by an earlier LOAD or
	    	// EXPAND.
	    	Playlist playlist = getCurrentPlaylist();
	    	if (playlist == null) {
	            setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
	    		return;
	    	}
	    	
	        String playlistId = playlist.id;
	        
	        // Each id is passed to getStringArray, so each must name a string-array resource.
	        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        
	        String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
	        // An empty filename turns off the save. A null filename still counts as a save
	        // request, and savePlaylist then reports ERROR_SAVING.
	        boolean saveAfterExpanding = ((! "".equals(playlistFilename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
	
	        Playlist expandedPlaylist = null;
	
	        // This flag is only ever set, by CANCEL in onStartCommand, and stays set for the life
	        // of this service instance.
	        if (cancelled) {
	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, playlist.id);
	            return;
	        } else if (playlist != null) {
	            Resources resources = getResources();
	            if (resources != null) {
	                expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.name);
	                if (expandTask != null) {
		                String[] files = resources.getStringArray(filesResId);
		                String[] titles = resources.getStringArray(titlesResId);
		                String[] descriptions = resources.getStringArray(descriptionsResId);
		                String[] trackTypes = resources.getStringArray(trackTypesResId);
		                
		                expandTask.description = playlist.description;
		                expandTask.author = playlist.author;
		                expandTask.category = playlist.category;
		                expandTask.artwork = playlist.artwork;
		                expandedPlaylist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
	                }
	            }
	        } 
	        // Checked after expand returns, because cancel() can be called from the main thread
	        // while the expansion runs.
	        if ((expandTask != null) && ((expandTask.isCancelled()))) {
	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, playlistId);
	        } else if (expandedPlaylist != null) {
	            setStatus(PlaylistStatus.EXPANDED);
	            
	            // AudioService is told before currentPlaylist is replaced with the expanded
	            // playlist.
	            AudioService.onPlaylistExpanded(expandedPlaylist);

	            if (expandedPlaylist != null) {
			    	Intent intentExpanded = new Intent();
			    	intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
			    	intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);

			    	setCurrentPlaylist(expandedPlaylist);
			    	
	            	intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	            	
			    	broadcastManager.sendBroadcast(intentExpanded);
	            }
	                
	            // The save runs on the same thread after PLAYLIST_EXPANDED is sent. The status
	            // then moves from EXPANDED to SAVING to SAVED or ERROR_SAVING.
	            if (saveAfterExpanding) {
	            	savePlaylist(expandedPlaylist, playlistFilename);
				}
	        } else {
	            setStatus(PlaylistStatus.ERROR_EXPANDING);
	            broadcastError(null, playlistId);
	        }
			
			return;
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

	    	// If no playlist is current, savePlaylist reports ERROR_SAVING.
	    	Playlist playlist = getCurrentPlaylist();
	        String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
	        
	        savePlaylist(playlist, playlistFilename);

			return;
		} else if (ACTION_CANCEL.equals(action)) {
	        // CANCEL is handled in onStartCommand.
			
			return;
		}
	}

	/**
	 * This runs on the main thread as soon as an intent arrives, so CANCEL reaches a task that is
	 * already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
        	cancelled = true;  // Flip this immediately to signal any tasks not yet created
        	if (loadTask != null) {
        		loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        	if (expandTask != null) {
        		expandTask.cancel();
        	}
        	
            // stopSelf ends the service, so intents still queued behind the current one are not
            // handled.
            this.stopSelf();
            
	        return super.onStartCommand(intent, flags, startId);
    	} else {
            
	        return super.onStartCommand(intent, flags, startId);
    	}
    }
}

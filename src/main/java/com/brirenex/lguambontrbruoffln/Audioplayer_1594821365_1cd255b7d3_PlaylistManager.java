/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a saved playlist from a named
 * file and checks its age. EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so static helpers can
 * read progress from other components. Results go out as local broadcasts, and the static
 * currentPlaylist is replaced before each success broadcast, while CANCEL is acted on in
 * onStartCommand on the main thread by setting flags the worker checks.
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

public class Audioplayer_1594821365_1cd255b7d3_PlaylistManager extends IntentService {
	
    /**
     * Every action and broadcast name below starts with this prefix, which getActionPrefix
     * exposes; the broadcast constants themselves are private.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821365_1cd255b7d3.PlaylistManager.";
    /**
     * Extra keys use a separate prefix from actions, and only the extra keys are public.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    
    /**
     * Name of the private SharedPreferences file that holds the persisted status under the key
     * STATUS.
     */
    private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821365_1cd255b7d3.PlaylistManager";
    
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
    /**
     * Shared by every instance and caller in the process; it is set by a successful LOAD or EXPAND
     * and by setCurrentPlaylist, and it is read by SAVE and EXPAND.
     */
    private static Playlist currentPlaylist;
    
    private LocalBroadcastManager broadcaster;
    
    /**
     * These are kept in volatile fields because onStartCommand and onDestroy run on the main
     * thread and cancel them while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent and never cleared in this class, so once it is set, every later LOAD
     * or EXPAND handled by the same service instance ends as cancelled.
     */
    private volatile boolean expansionCancelled;
    /**
     * Last status set by this instance; broadcastError and the NOT_LOADED broadcast report its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audioplayer_1594821365_1cd255b7d3_PlaylistManager() {
        super("Audioplayer_1594821365_1cd255b7d3_PlaylistManager");
    }
    
    /**
     * Builds an explicit intent aimed at this service, so onHandleIntent receives the LOAD action
     * with the filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	
    	// A max age of 0 means the saved playlist is loaded whatever its age.

    	long millisecs = 0;
		final Intent ret = new Intent(ACTION_LOAD, null, context, Audioplayer_1594821365_1cd255b7d3_PlaylistManager.class);
		ret.putExtra(EXTRA_FILENAME, filename);
		ret.putExtra(EXTRA_MAX_AGE_MILLISECS, millisecs);
		return ret;
    	
    }
    
    /**
     * Returns the loaded playlist, or null when the load is cancelled, fails, is too old, is
     * missing or throws an I/O error. The status left behind tells these cases apart, except
     * cancel and failure, which leave it as the caller set it (LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	
    	Playlist ret = null;
    	
    	playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			
			try {
				
				// Taken before the read, so the age is measured from the start of the load.
				final long currentTimeMillisec = System.currentTimeMillis();
				
				playlistLoader.load(this, filename);
				
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					return ret;
				}
				else {
	
					// Example: with maxAgeMillisecs 86,400,000 (24 hours) and a timestamp
					// 90,000,000 ms before now, the age exceeds the limit and the playlist is
					// STALE; a timestamp in the future gives a negative age and is also STALE.
					final long playlistAgeMillisecs = currentTimeMillisec - playlistLoader.timestamp;
					
					if (maxAgeMillisecs > 0L && (playlistAgeMillisecs < 0L || playlistAgeMillisecs > maxAgeMillisecs)) {
						// The saved playlist is older than the maximum age allowed.
						setStatus(PlaylistStatus.STALE);
						return ret;
					}
					else {
					
						ret = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// The audio service learns of the playlist here, before onHandleIntent
						// makes it current and broadcasts it.
						AudioService.onPlaylistLoaded(ret);
						
					}
					
				}
						
			}
			catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
						
		}
		
		return ret;
    	
    }
    
    /**
     * Static so any component can read progress without a service instance; it returns UNKNOWN
     * when nothing has been stored yet. The stored value outlives the service, so this shows the
     * last status written, even from an earlier run. valueOf throws IllegalArgumentException if
     * the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	
    	PlaylistStatus ret = PlaylistStatus.UNKNOWN;
    	
    	final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		final String key = "STATUS";
    		if (prefs.contains(key)) {
    			ret = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	
    	return ret;
    	
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    /**
     * Lets other components make a playlist current, and SAVE and EXPAND then use it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, a null or empty filename, or an IOException from save all end as
     * ERROR_SAVING with an error broadcast. Only a completed save sets SAVED and sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	
    	boolean fileSaved = false;
    	if (playlist != null && filename != null && !"".equals(filename)) {
    	
    		setStatus(PlaylistStatus.SAVING);
    		
    		playlistLoader = new Playlist.PlaylistLoader(playlist);
    		if (playlistLoader != null) {
    			
    			try {
        				
    				playlistLoader.save(Audioplayer_1594821365_1cd255b7d3_PlaylistManager.this, filename);
    				setStatus(PlaylistStatus.SAVED);
    				fileSaved = true;
    				broadcastPlaylistSaved(filename);
    					
    			}
    			catch (IOException e) {
    				e.printStackTrace();
    			}
    			
    		}
    		
    	}
    	
    	if (!fileSaved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    	
    }
    
    /**
     * Carries the current status name so receivers can tell which stage failed; the filename and
     * playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
    	
		final Intent localIntent = new Intent();
		    	
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcaster.sendBroadcast(localIntent); 
    	
    }
    
    private void broadcastPlaylistSaved(String filename) {
		final Intent localIntent = new Intent();
    	
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		
		localIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(localIntent); 

    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * commit writes synchronously on the calling thread, so the stored status is on disk before
     * the next step runs.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	
    	final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
        	final SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString(key, status.name());
        		editor.commit();
        	}
    	}
    	
    }
    
    /**
     * Every status change goes through here, which keeps the in-memory field and the stored copy
     * read by getStatus equal.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus("STATUS", status);
    }
    
    /**
     * These checks read the stored value, so they report this service's progress from any context.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	
    	boolean ret = false;
    	
    	final PlaylistStatus s = getStatus(contextWrapper);
    	ret = (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    	
    	return ret;
    	
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	
    	boolean ret = false;
    	
    	final PlaylistStatus s = getStatus(contextWrapper);
    	ret = (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    	
    	return ret;
    	
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// The broadcaster must exist before any intent is handled, because every result is sent
    	// through it.
    	broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	
    	if (status != PlaylistStatus.SAVING) {
    	
    		if (playlistLoader != null) {
        		if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                	// Mark an unfinished load as cancelled, unless a playlist is being saved.
        			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            }
    	
    	}
    	
		// An unfinished expansion is cancelled whatever the status.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
    	
    	super.onDestroy();
    	
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
    	
		// Intents are handled one at a time on the worker thread, so a LOAD, an EXPAND and a SAVE
		// never overlap within this service.
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				
				Playlist playlist = null;
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 hours only when the extra is absent; createLoadIntent always sets
				// 0, which turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); //24hrs
				
				// A null or empty filename fails at once with ERROR_LOADING, and no read is
				// attempted.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Any cancel signal, whether from a CANCEL intent, a cancelled loader or an
				// earlier cancelled expander, turns the result into CANCELLED_LOADING, even when a
				// playlist was read.
				if (!expansionCancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled()) &&
						(this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
					
					if (playlist != null) {
						
						// Send a broadcast so that components know this playlist has been loaded,
						// and that it is the current playlist from this point on.
						
						final Intent localIntent = new Intent();
						    	
						localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Made current before the broadcast so that receivers calling
						// getCurrentPlaylist see this playlist.
						Audioplayer_1594821365_1cd255b7d3_PlaylistManager.currentPlaylist = playlist;
						localIntent.putExtra(EXTRA_FILENAME, filename);
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcaster.sendBroadcast(localIntent); 
						
					}
					else {
						
						final Intent localIntent = new Intent();
						
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why loading failed: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING after a failed or cancelled read.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcaster.sendBroadcast(localIntent);
						
					}
					
				}
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				
			}
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion needs a current playlist; without one it ends as ERROR_EXPANDING
				// before any resource is read.
				final Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				
				final int filesResId, titlesResId, descriptionsResId, trackTypesResId;
				// Each id must name a string-array resource, and an absent extra gives 0. The four
				// arrays are passed to addTracks in the order files, titles, descriptions, track
				// types.
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saving needs the flag set and a filename other than empty. A null filename
				// passes this test and then ends as ERROR_SAVING inside savePlaylist.
				final boolean savePlaylist = (!"".equals(savePlaylistFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Resources resources = null;
				Playlist expandedPlaylist = null;
				
				if (expansionCancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					
					resources = getResources();
					if (resources != null) {
			        	
			        	// The expander starts from the playlist's id and name and copies its
			        	// author, artwork, description and category, so the expanded playlist
			        	// keeps them.
			        	this.playlistExpander = new Playlist.PlaylistExpander(playlist.id,
			        			playlist.name);
			        	if (this.playlistExpander != null) {
			        		final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
			        		this.playlistExpander.author = playlist.author;
			        		this.playlistExpander.artwork = playlist.artwork;
			        		this.playlistExpander.description = playlist.description;
			        		this.playlistExpander.category = playlist.category;
			        		expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
			        	}
			        		
					}
					
				}
				
				// Cancellation is checked after the build, so a CANCEL that arrives during
				// addTracks discards the result.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
					// The expansion has been cancelled.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if (expandedPlaylist != null) {
					
					setStatus(PlaylistStatus.EXPANDED);
					
					// Order: AudioService is told first, the playlist becomes current, the
					// broadcast goes out, and only then is it saved, so a save failure does not
					// undo the expansion.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						
						final Intent localIntent = new Intent();
						    	
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						Audioplayer_1594821365_1cd255b7d3_PlaylistManager.currentPlaylist = expandedPlaylist;
						localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

						broadcaster.sendBroadcast(localIntent); 

					}
					
					if (savePlaylist) {
						
						savePlaylist(expandedPlaylist, savePlaylistFilename);
						
					}
					
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
			}
			else if (ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again. Whatever playlist is current at this moment is
				// written, and a null one ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), savePlaylistFilename);
				
			}
			if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
			
		}
		
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
				expansionCancelled = true;
				if (this.playlistLoader != null) {
					// The user has asked for the service to be stopped,
					// so mark the loader as cancelled.
					this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.playlistExpander != null) {
					this.playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels anything still running.
				stopSelf();
			}
    	}
    	// The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }

}

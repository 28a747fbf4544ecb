/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a local broadcast. onStartCommand handles a cancel request at once on the main thread
 * by setting the cancelled flag and cancelling the current loader and expander. Every other action
 * is queued to onHandleIntent. Every status change goes through setStatus, which updates the
 * volatile field and a shared-preferences entry together, so the static isLoading, isSaving and
 * isExpanding helpers can read progress from other components. The static loadedPlaylist links the
 * steps: a load or expand stores its result there, and expand and save read from it.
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

public class Audioplayer_1594818968_2a4e18c22e_PlaylistManager extends IntentService {
    // IntentService can perform e.g. ACTION_LOAD with these extras
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    /**
     * Maximum playlist age in milliseconds. createLoadIntent sets it to 0, which skips the age
     * check; if the extra is absent, onHandleIntent defaults to 86400000 ms, which is 24 hours.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // IntentService can perform these actions
    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.action.CANCEL";

    // IntentService can expand a loaded playlist using these extras
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when the filename extra is the empty string; see saveAfterExpanding in
     * onHandleIntent.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // IntentService can broadcast these actions
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.broadcast.ERROR";

    // shared preferences holding the status
    private static final String PREFERENCES_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager";
    
    // status
    private static final String STATUS = "STATUS";
    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile; the
     * same value is mirrored in shared preferences under STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // to be saved in shared preferences

    // error broadcasts
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries the PlaylistStatus name, so receivers can tell which failure or state caused the
     * broadcast.
     */
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

    // can be accessed by different threads
    // exposed via <getLoadedPlaylist()>
    private static Playlist loadedPlaylist = null;

    // loading/expanding
    private volatile Playlist.PlaylistLoader loader = null;
    /**
     * Replaced per request; volatile so that cancel in onStartCommand and onDestroy acts on the
     * instance the worker thread is currently using.
     */
    private volatile Playlist.PlaylistExpander expander = null;
    
    // broadcaster
    private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
    // set by a cancel request in <onStartCommand()>
    private volatile boolean cancelled = false;

    // to be executed in different thread
    private Playlist loadPlaylist(String filename, long maxage) {
        // Returns null, leaving the status to explain why, when the load is cancelled or fails,
        // the file is stale, missing or unreadable; only a fresh playlist is returned, after
        // AudioService has been told about it.
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
	        try {
	            // The age is measured from the moment loading starts, not when it finishes.
	            long now = System.currentTimeMillis();
	            loader.load(this, filename);
	            // Status stays LOADING here; onHandleIntent detects the cancel afterwards and
	            // reports CANCELLED_LOADING.
	            if ( loader.isCancelled() || loader.hasFailed() )
                    return result;
                long filetime = loader.timestamp;
                // a maximum age of 0 disables the age check
                if (maxage > 0) {
                    // Example: now 1000, file time 400, maxage 500 gives an age of 600, which is
                    // over 500, so STALE. A file time later than now also counts as stale.
                    boolean fresh = (now - filetime) >= 0 && (now - filetime) <= maxage;
                    // a negative age or one above <maxage> makes the playlist stale
                    if (!fresh) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                }
	            result = loader.getPlaylist(this);
	            setStatus(PlaylistStatus.FRESH);
	            // AudioService receives the playlist before onHandleIntent stores it in
	            // loadedPlaylist.
	            AudioService.onPlaylistLoaded(result);
	        } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus eval = PlaylistStatus.UNKNOWN;
        // using preferences will allow access from other activities
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ( (preferences != null) && preferences.contains(STATUS) )
            eval = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));

        return eval;
    }
    
    /**
     * Common prefix of the ACTION_ and BROADCAST_ strings above, e.g. ACTION_LOAD is this prefix
     * followed by "action.LOAD"; the EXTRA_ keys use a different prefix.
     */
    public static String getActionPrefix() {
    	return "com.brirenex.lguambontrbruoffln.Audioplayer_1594818968_2a4e18c22e.PlaylistManager.";
    }
    
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true during
     * an expansion.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus eval = readStatus(contextWrapper);
        return eval == PlaylistStatus.LOADING || eval == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus eval = readStatus(contextWrapper);
        return eval == PlaylistStatus.SAVING || eval == PlaylistStatus.EXPANDING;
    }

    // to be executed in different thread
    private void savePlaylist(Playlist playlist, String filename) {
    	// Empty or missing input fails fast with ERROR_SAVING and an error broadcast whose
    	// filename may be null.
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
            // notify
            broadcastError(filename, null);
    		return;
    	}
        setStatus(PlaylistStatus.SAVING);
        // Replacing loader with a saving instance marks status SAVING first, which makes onDestroy
        // leave this save running.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            // notify
            broadcastError(filename, null);
        }
    }

    // save status
    private void setStatus(PlaylistStatus eval) {
    	status = eval;
    	// save playlist status in shared preferences that may be accessed from anywhere
        saveStatus(STATUS, eval);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status parameter is the preference key, always STATUS here, not the field. commit()
     * writes synchronously, so readStatus in another component sees the new value once setStatus
     * returns.
     */
    private void saveStatus(String status, PlaylistStatus eval) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(status, eval.name()); // value to store
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Sends the current status name, e.g. ERROR_SAVING or CANCELLED_EXPANDING; the filename
    	// and playlist id are added only when they are non-null.
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, id);

        broadcastManager.sendBroadcast(intent);
    }
    
    public Audioplayer_1594818968_2a4e18c22e_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1594818968_2a4e18c22e_PlaylistManager");
    }
    
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594818968_2a4e18c22e_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// a maximum age of 0 disables the age check
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    	// Every broadcast method uses broadcastManager, so it must be set here before any intent
    	// is handled; the framework calls onCreate before onHandleIntent.
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A running or pending load is marked cancelled, but a save is allowed to finish.
    	if ((status != PlaylistStatus.SAVING) && (loader != null)
	    		&& (loader.isRunning() || loader.isPending())) {
	        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if ((expander != null) && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }
    // this method runs on a separate thread after <startService(Intent intent)> call
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A caller that omits the max-age extra gets a one-day freshness limit.
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // notify
                    broadcastError(filename, null);
                    return;
                }
                Playlist eval = loadPlaylist(filename, maxage);
                // A cancel that arrives during the load discards even a successful result.
                if (cancelled || (loader != null  && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // notify
                    broadcastError(filename, null);
                    return;
                }

                if (eval == null) {
                	// notify
                	Intent intentRsp = new Intent();
                	intentRsp.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                	intentRsp.addCategory(Intent.CATEGORY_DEFAULT);
                	// The status says why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING,
                	// or still LOADING if the loader reported failure.
                	intentRsp.putExtra(EXTRA_STATUS, status.name());
                    intentRsp.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(intentRsp);
                } else {
                    if (eval != null) {
                        // notify
                        Intent intentRsp = new Intent();
                        intentRsp.setAction(BROADCAST_PLAYLIST_LOADED);
                        intentRsp.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers can read it through
                        // getLoadedPlaylist.
                        setLoadedPlaylist(eval);
                        intentRsp.putExtra(EXTRA_FILENAME, filename);
                        intentRsp.putExtra(EXTRA_PLAYLIST_ID, eval.id);

                        broadcastManager.sendBroadcast(intentRsp);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                // Local copy of the static field, so a concurrent setLoadedPlaylist cannot change
                // the model partway through.
                final Playlist model = loadedPlaylist;
                if (model == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // notify
                    broadcastError(null, null);
                    return;
                }
                final String id = model.id;
                // Every id defaults to 0; Resources.getStringArray throws NotFoundException for an
                // id that does not exist, so callers need to supply all four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off the save; a null filename still passes through, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = (("".equals(filename)) ?
                        false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist eval = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // notify
                    broadcastError(null, model.id);
                    return;
                } else {
                if (model != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The new playlist keeps the model's id and name; description, category,
                        // author and artwork are copied below.
                        expander = new Playlist.PlaylistExpander(model.id, model.name);
                        if (expander != null) {
                            final String[] filenames = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // needs to be copied to new playlist
                            expander.description = model.description;
                            expander.category = model.category;
                            expander.author = model.author;
                            expander.artwork = model.artwork;
                            eval = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                }
                // Checked after build, so a cancel during expansion discards the built playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // notify
                    broadcastError(null, id);
                    return;
                }
                if (eval != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist before loadedPlaylist is replaced with
                    // it.
                    AudioService.onPlaylistExpanded(eval);

                    // notify
                    if (eval != null) {
                        Intent intentRsp = new Intent();
                        intentRsp.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intentRsp.addCategory(Intent.CATEGORY_DEFAULT);
                        setLoadedPlaylist(eval);
                        intentRsp.putExtra(EXTRA_PLAYLIST_ID, eval.id);

                        broadcastManager.sendBroadcast(intentRsp);
                    }

                    // The save runs after the expanded broadcast, so status moves from EXPANDED to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(eval, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // notify
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// save currently expanded playlist
            	setStatus(PlaylistStatus.SAVING);
            	// Saves whatever loadedPlaylist currently holds; if it is null, savePlaylist
            	// reports ERROR_SAVING.
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// handled in <onStartCommand()>
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// intent can be null if service is restarting after its process being killed
    	if (intent != null) {
    		// react immediately to cancel order
    		final String action = intent.getAction();
    		
    		// onStartCommand runs on the main thread before the intent is queued, so a cancel
    		// takes effect while the worker thread is still busy with an earlier request.
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			if (loader != null) {
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (expander != null) {
    				expander.cancel();
    			}
    			stopSelf();
    		}
    	}
    	// The cancel intent is still queued; onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
}

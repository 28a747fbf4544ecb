/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A loaded or expanded playlist is kept in a
 * static field shared by the whole process. Each status change is also written to shared
 * preferences, so the static readStatus helpers can answer from any component. A cancel request is
 * handled in onStartCommand on the main thread, where it sets volatile fields that the worker
 * checks. Saving after an expand goes through the same save path as a direct save request.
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

public class Audioplayer_1594821592_0d6bc636c4_PlaylistManager extends IntentService {
    /**
     * Process-wide playlist, set by a successful load or expand and read by expand and save
     * requests; before any load it is null, so an expand ends as ERROR_EXPANDING and a save as
     * ERROR_SAVING.
     */
    private static Playlist currentPlaylist;
    private static final String ACTION_PREFIX =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821592_0d6bc636c4.PlaylistManager.";
    private static final String SETTINGS_NAME =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821592_0d6bc636c4.PlaylistManager";
    /**
     * setStatus persists the status name under this key, and readStatus parses it back with
     * PlaylistStatus.valueOf, so the stored value must be an enum constant name.
     */
    private static final String SAVED_STATUS_KEY = "STATUS";
    private static final String SAVED_STATUS_DEFAULT_VALUE = "UNKNOWN";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand sets the cancel flag and cancels the loader
     * or expander on the main thread while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The name passed to the superclass becomes the name of the IntentService worker thread.
     */
    public Audioplayer_1594821592_0d6bc636c4_PlaylistManager () {
        super(Audioplayer_1594821592_0d6bc636c4_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit load intent whose zero maximum age makes loadPlaylist accept a saved
     * playlist of any age; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent (Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1594821592_0d6bc636c4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return(intent);
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the saved
     * timestamp is within the maximum age; otherwise it returns null with the status left as
     * STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after a failure or cancel that threw
     * nothing.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader!=null) {
            try {
                // The clock is read before loading, so the age is measured from when the load
                // began.
                long currentTimeMilliSecs = System.currentTimeMillis();
                loader.load(this,filename);
                if (!(loader.isCancelled())&&!(loader.hasFailed())) {
                    // Example: with a maximum age of 86400000 and a timestamp 90000000 ms before
                    // the start, the elapsed time exceeds the limit and the status becomes STALE;
                    // a timestamp later than the start gives a negative elapsed time and is also
                    // STALE.
                    long timeElapsedMilliSecs = currentTimeMilliSecs -
                            loader.timestamp;
                    // A maximum age of zero or less accepts a playlist of any age.
                    if ((maxAgeMilliSecs>0L) &&
                            ((timeElapsedMilliSecs<0)||(timeElapsedMilliSecs>maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before onHandleIntent sends the LOADED
                        // broadcast.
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
        return(playlist);
    }

    /**
     * Gives UNKNOWN when the key has never been written; it needs only a context, so other
     * components can call it without this service instance.
     */
    static PlaylistStatus readStatus (ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
        if ((prefs!=null)&&(prefs.contains(SAVED_STATUS_KEY))) {
            String savedStatus = prefs.getString(SAVED_STATUS_KEY,SAVED_STATUS_DEFAULT_VALUE);
            playlistStatus = PlaylistStatus.valueOf(savedStatus);
        }
        return(playlistStatus);
    }

    public static String getActionPrefix () {
        return(ACTION_PREFIX);
    }

    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist (Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename is reported as ERROR_SAVING without
        // writing anything.
        if ((playlist==null) || (filename==null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist for writing and replaces any loader left from an
            // earlier load; onDestroy does not cancel it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader!=null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename,null);
                }
            }
        }
    }

    /**
     * Every status change in this class goes through here, which keeps the in-memory status used
     * in broadcasts and the persisted copy read by readStatus in step.
     */
    private void setStatus (PlaylistStatus s) {
        status = s;
        saveStatus(SAVED_STATUS_KEY,s);
    }

    private void broadcastPlaylistSaved (String filename) {
        // Tell everyone that the playlist was saved.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME,filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the status is stored before the worker goes on to broadcast
     * the outcome.
     */
    private void saveStatus (String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME,Context.MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString(key,playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Each error broadcast carries the current status name, which lets receivers tell failures
     * apart; the filename and playlist id are added only when known.
     */
    private void broadcastError (String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,status.name());
        if (filename!=null)
            intent.putExtra(EXTRA_FILENAME,filename);
        if (playlistId!=null)
            intent.putExtra(EXTRA_PLAYLIST_ID,playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist () {
        return(currentPlaylist);
    }

    /**
     * These checks read the persisted status, so they reflect the last step the worker reached,
     * even when asked from outside the service.
     */
    static boolean isExpanding (ContextWrapper context) {
        return(Audioplayer_1594821592_0d6bc636c4_PlaylistManager.readStatus(context) ==
                PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1594821592_0d6bc636c4_PlaylistManager.readStatus(context);
        boolean isLoadingOrExpanding = ((status==PlaylistStatus.LOADING) || (status==PlaylistStatus.EXPANDING));
        return(isLoadingOrExpanding);
    }

    static boolean isSavingOrExpanding (ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1594821592_0d6bc636c4_PlaylistManager.readStatus(context);
        boolean isSavingOrExpanding = ((status==PlaylistStatus.SAVING) || (status==PlaylistStatus.EXPANDING));
        return(isSavingOrExpanding);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        // Set up in onCreate, which runs before the first intent is handled, so the worker always
        // has a manager to broadcast with.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy () {
        // The loader is cancelled only outside SAVING, so a save in progress is left running while
        // the expander is cancelled.
        if ((status!=PlaylistStatus.SAVING) && (loader!=null) && ((loader.isRunning())||(loader.isPending())))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander!=null) {
            if ((expander.isRunning())||(expander.isPending()))
                expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent!=null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to a maximum age of one day.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename!=null) && (!"".equals(filename))) {
                    // Load playlist description from file:
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation takes precedence over the load result: the flag from
                    // onStartCommand, a cancelled loader or a cancelled expander all end as
                    // CANCELLED_LOADING, even if a playlist came back.
                    if ((cancelled) || ((loader!=null) && (loader.isCancelled())) ||
                            ((expander!=null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                    } else if (playlist==null) {
                        // Tell everyone that the playlist was not loaded.
                        Intent intent1 = new Intent();
                        intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name tells receivers why nothing was loaded, for example
                        // STALE, NOT_FOUND, ERROR_LOADING or LOADING after a silent loader
                        // failure.
                        intent1.putExtra(EXTRA_STATUS,status.name());
                        intent1.putExtra(EXTRA_FILENAME,filename);
                        broadcastManager.sendBroadcast(intent1);
                    } else {
                        if (playlist!=null) {
                            // Tell everyone that the playlist was loaded.
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes the shared current one before the broadcast, so
                            // receivers that call getCurrentPlaylist see it.
                            currentPlaylist = playlist;
                            intent1.putExtra(EXTRA_FILENAME,filename);
                            intent1.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }
                    }
                } else {
                    // A missing or empty filename fails at once, without reading anything.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The expand starts from whatever playlist the last load or expand left; with
                // none, it ends as ERROR_EXPANDING and the broadcast has no filename or id.
                Playlist initialPlaylist = currentPlaylist;
                if (initialPlaylist!=null) {
                    String id = initialPlaylist.id;
                    // Each id selects a string array resource (files, titles, descriptions, track
                    // types), and addTracks receives all four together.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (! "".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Only a cancel that arrived before this point stops the expand early; a later
                    // one is caught through the expander below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,initialPlaylist.id);
                        return;
                    } else {
                        // Load resources needed to expand the playlist:
                        Resources resources = this.getResources();
                        if ((initialPlaylist!=null) && (resources!=null)) {
                            // The new playlist keeps the id, name, description, author, category
                            // and artwork of the current one and gains the tracks read from
                            // resources.
                            this.expander = new Playlist.PlaylistExpander(initialPlaylist.id,
                                    initialPlaylist.name);
                            if (this.expander!=null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = initialPlaylist.description;
                                this.expander.author = initialPlaylist.author;
                                this.expander.category = initialPlaylist.category;
                                this.expander.artwork = initialPlaylist.artwork;
                                playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel during addTracks or build is reported
                    // as CANCELLED_EXPANDING even when a playlist was built.
                    if ((expander!=null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,id);
                    } else if (playlist!=null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. The expanded one becomes
                        // currentPlaylist just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist!=null) {
                            // Tell everyone that the playlist was expanded.
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intent1.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }
                        // Runs after the EXPANDED broadcast, so receivers hear of the expansion
                        // before the SAVING and SAVED statuses follow.
                        if (saveAfterExpanding)
                            savePlaylist(playlist,filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds when this queued request is reached, not
                // when it was sent.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.
                        getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before it is queued, so a
        // cancel can reach work already running on the worker thread; the intent still goes to the
        // superclass, and onHandleIntent ignores it.
        if (intent!=null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader!= null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander!=null)
                    expander.cancel();
                // onDestroy follows the stop and again cancels any loader or expander still
                // running or pending.
                stopSelf();
            }
        }
        return( super.onStartCommand(intent, flags, startId));
    }
}

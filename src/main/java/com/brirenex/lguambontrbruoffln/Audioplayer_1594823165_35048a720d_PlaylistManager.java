/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file, EXPAND builds a larger playlist from string-array resources, and SAVE writes one
 * out. Each outcome is sent as a local broadcast. Each status change goes through setStatus, which
 * persists it under the key "STATUS" in shared preferences, so other components can poll progress
 * through the static readStatus helpers without binding. The static currentPlaylist links the
 * actions: a successful LOAD or EXPAND stores it, and EXPAND and SAVE read it, so they need a
 * prior LOAD or setCurrentPlaylist call. CANCEL is handled on the main thread in onStartCommand,
 * which flags the running loader or expander while onHandleIntent is still busy.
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

public class Audioplayer_1594823165_35048a720d_PlaylistManager extends IntentService {

    /**
     * PREFIX also names the shared-preferences file used by saveStatus and readStatus; getPrefix
     * returns it with a trailing dot.
     */
    private static final String PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823165_35048a720d.PlaylistManager";

    public static final String ACTION_LOAD =
            PREFIX + ".action.LOAD";

    public static final String ACTION_EXPAND =
            PREFIX + ".action.EXPAND";

    public static final String ACTION_SAVE =
        PREFIX + ".action.SAVE";

    public static final String ACTION_CANCEL =
            PREFIX + ".action.CANCEL";

    private static final String EXTRA_PLAYLIST_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The four *_RES_ID extras carry ids of string-array resources that EXPAND reads with
     * Resources.getStringArray, each defaulting to 0 when absent.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS =
        "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    /**
     * A value of 0 turns the age check off; when the extra is missing, onHandleIntent falls back
     * to 86400000 ms, which is 24 hours.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Broadcasts go only through LocalBroadcastManager, so they stay inside this app's process,
     * and each one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PREFIX = 
        PREFIX + ".broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + ".PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + ".ERROR";

    /**
     * The status of the PlaylistManager while loading, expanding or saving a
     * playlist. Every change is also stored in the shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The currently loaded or expanded Playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent in onStartCommand and never reset here, so it stays true for the
     * rest of this service instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy read and change these on the main thread while
     * onHandleIntent replaces them on the worker thread; each LOAD, SAVE or EXPAND installs a new
     * object.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast helper can
     * rely on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1594823165_35048a720d_PlaylistManager() {
        super("Audioplayer_1594823165_35048a720d_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load the given playlist
     * file without any age limit.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(
            Context context, 
            String filename) {
        // An explicit intent addressed to this class; a max age of 0 means the file is loaded
        // however old it is.
        Intent intent = new Intent(
                ACTION_LOAD, null, context, Audioplayer_1594823165_35048a720d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a Playlist from file.
     *
     * If maxAgeMillis is a positive value then the Playlist is only loaded if
     * it was saved/modified less than maxAgeMillis before now.
     *
     * @param filename filename of the Playlist to load.
     * @return Playlist when it has been loaded successfully.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        // Returns null when the load is cancelled, fails, is stale, is missing or hits an
        // IOException; only the last three set a status here, and the caller tells the other cases
        // apart.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {

            try {

                // The time is taken before loading, so the age is measured against the moment the
                // load started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    return playlist;
                }

                // Example: with maxAgeMillis 86400000 and a file saved 25 hours before now, the
                // age is 90000000, which is above the limit, so the playlist is STALE; a timestamp
                // later than now gives a negative age and is treated as stale too.
                long age = now - loader.timestamp;

                // a negative age or one above maxAgeMillis means the
                // Playlist is stale
                if ((maxAgeMillis > 0)
                        && ((age < 0) || (age > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = loader.getPlaylist(this);

                setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the playlist here, before onHandleIntent sends the
                // PLAYLIST_LOADED broadcast.
                AudioService.onPlaylistLoaded(playlist);
                
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe1) {
                ioe1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }
    
    /**
     * Reads the status that setStatus persisted, which may have been written by an earlier
     * instance of this service; returns UNKNOWN when nothing was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = 
            contextWrapper.getSharedPreferences(
                    PREFIX, Context.MODE_PRIVATE);

        if ((prefs != null)
                && (prefs.contains("STATUS"))) {
            // valueOf throws for a string that is not a constant name; setStatus stores only
            // name() values, which keeps the two in step.
            status = 
                PlaylistStatus.valueOf(
                    prefs.getString("STATUS", 
                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

	public static String getPrefix() {
		return PREFIX + ".";
	}

    /**
     * The playlist lives in a static field, so it outlives each service instance and is shared
     * with every caller in the process.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given Playlist with the given filename.
     */
    private void savePlaylist(Playlist currentPlaylist, String filename) {

        // An absent playlist or filename fails at once with ERROR_SAVING and an error broadcast,
        // without touching any file.
        if ((currentPlaylist == null)
                || (filename == null)
                || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
         
        setStatus(PlaylistStatus.SAVING);

        // Saving goes through a PlaylistLoader that wraps the playlist, and this replaces the
        // loader field; onDestroy checks for the SAVING status so that it does not cancel this
        // save.
        loader = new Playlist.PlaylistLoader(currentPlaylist);

        if (loader != null) {
            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory status that broadcasts report and persists it, so readStatus in other
     * components sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(
                PREFIX, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously; every caller runs on the worker thread through
                // onHandleIntent, so the main thread is not blocked.
                editor.commit();
            }
        }
    }

    /**
     * The error broadcast carries the current status name so receivers can tell which step failed;
     * the filename and playlist id are added only when present.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at send time, so callers set the failure status before calling this.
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
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers decide only from the persisted status, not from this instance's fields.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * A pending or running load is cancelled unless a save is in progress, and a running expansion
     * is cancelled as well.
     */
    @Override
    public void onDestroy() {

        if ((this.status != PlaylistStatus.SAVING)
                && (this.loader != null)
                && ((this.loader.isPending())
                        || (this.loader.isRunning()))) {
            this.loader.state =
                Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((this.expander != null)
                && ((this.expander.isPending())
                        || (this.expander.isRunning()))) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always passes 0, so the 24-hour default applies only to intents
                // built elsewhere.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename fails with ERROR_LOADING before any file access.
                if (filename != null && !"".equals(filename)) {

                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // A result is discarded if any cancellation arrived meanwhile: the service
                    // flag, the loader's state, or an expander left by an earlier EXPAND.
                    if (!this.cancelled
                            && (this.loader == null || !this.loader.isCancelled())
                            && (this.expander == null || !this.expander.isCancelled())) {

                        // On null, the NOT_LOADED broadcast reports whatever status loadPlaylist
                        // left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
                        // reported failure.
                        if (playlist != null) {

                            if (playlist != null) {

                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast goes out, so
                                // receivers that call getCurrentPlaylist see the new one.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                        } else {

                            final Intent intentNotLoaded = new Intent();
                            intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(intentNotLoaded);
                        }
                    } else {
                        // A loader cancelled during load returns null without setting a status,
                        // and it ends up here as CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                Playlist expandedPlaylist = null;
                // The source is captured once, so a concurrent setCurrentPlaylist cannot change it
                // partway through the expansion.
                final Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null) {
                    
                    playlistId = sourcePlaylist.id;

                    // All four ids must name string-array resources; with the 0 default,
                    // getStringArray throws Resources.NotFoundException, which nothing here
                    // catches.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean saveAfterExpanding = false;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename also passes this check; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancellation that arrived before the expansion starts stops it here,
                    // without reading any resources.
                    if (this.cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;

                    } else if (sourcePlaylist != null) {

                        Resources res = getResources();

                        if (res != null) {

                            expander = new Playlist.PlaylistExpander(
                                    sourcePlaylist.id, 
                                    sourcePlaylist.name);

                            if (expander != null) {

                                String files[] = res.getStringArray(filesResId);
                                String titles[] = res.getStringArray(titlesResId);
                                String descriptions[] =res.getStringArray(descriptionsResId);
                                String trackTypes[] = res.getStringArray(trackTypesResId);

                                // The expanded playlist keeps the source's id, name, author,
                                // category, description and artwork; only its tracks come from the
                                // four arrays, which addTracks receives in this order.
                                expander.author = sourcePlaylist.author;
                                expander.category = sourcePlaylist.category;
                                expander.description = sourcePlaylist.description;
                                expander.artwork = sourcePlaylist.artwork;

                                expandedPlaylist =
                                    expander.addTracks(
                                            files,
                                            titles,
                                            descriptions,
                                            trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation found after the build wins over a built result, so a cancelled
                    // expansion never replaces currentPlaylist.
                    if ((expander != null) && (expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        // The order is AudioService, then the stored playlist and the EXPANDED
                        // broadcast, then the optional save, whose SAVED or ERROR_SAVING status
                        // overwrites EXPANDED.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        
                        if (expandedPlaylist != null) {
                            
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            
                            savePlaylist(expandedPlaylist, filename);
                        }
                        
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // With no current playlist, savePlaylist immediately replaces SAVING with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread, so a CANCEL takes effect while onHandleIntent is still working
     * on an earlier intent, which is why it cannot wait to be queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {

            // The flag is checked in onHandleIntent after a load finishes and before an expansion
            // starts, while the loader state and expander.cancel() reach work that is already
            // running.
            this.cancelled = true;

            if (loader != null) {
                this.loader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                this.expander.cancel();
            }

            // Asks the service to stop; onDestroy then repeats the cancellation checks on the
            // loader and the expander.
            stopSelf();
        }

        // Every intent is still passed to IntentService, so CANCEL is queued too and reaches
        // onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}

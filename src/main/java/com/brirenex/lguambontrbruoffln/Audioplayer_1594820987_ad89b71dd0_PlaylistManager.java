/*
 * Runs playlist work on a background worker thread: each intent started with ACTION_LOAD,
 * ACTION_EXPAND or ACTION_SAVE is handled in turn by onHandleIntent. A load reads a file through
 * Playlist.PlaylistLoader and checks its age. An expand adds tracks from string-array resources to
 * the current playlist through Playlist.PlaylistExpander. A save writes a playlist to a file.
 * Every step records a PlaylistStatus in shared preferences, which the static is... helpers read
 * back, and each outcome is sent as a local broadcast. The static currentPlaylist carries the
 * result of a load or expand into later EXPAND and SAVE requests. ACTION_CANCEL is acted on in
 * onStartCommand, before it is queued.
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
 * An {@link IntentService} subclass for loading, expanding and saving {@link Playlist}
 * objects in the background.
 */
public class Audioplayer_1594820987_ad89b71dd0_PlaylistManager extends IntentService {
    /**
     * The status this instance set most recently. setStatus also writes it to preferences, and
     * broadcastError and broadcastPlaylistNotLoaded copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * loader, expander and cancelled are volatile because they are written on the worker thread
     * and read by onStartCommand and onDestroy on the main thread so that running work can be
     * cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand sets this, on ACTION_CANCEL, and nothing clears it, so for the rest of
     * this instance's life every LOAD and EXPAND ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared by all instances. The two broadcast helpers and setCurrentPlaylist
     * set it, and EXPAND and SAVE read it, so one of them has to run before those actions.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    public static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.action.CANCEL";
    public static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.broadcast.ERROR";

    public static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager";

    public static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RESOURCE_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESOURCE_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every ACTION_ string above begins with this prefix, broadcast actions included. The EXTRA_
     * keys and PREFS_NAME do not.
     */
    static final String ACTION_PREFIX =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594820987_ad89b71dd0.PlaylistManager.";

    public Audioplayer_1594820987_ad89b71dd0_PlaylistManager() {
        super("Audioplayer_1594820987_ad89b71dd0_PlaylistManager");
    }

    /**
     * Creates an intent that loads the given playlist file without checking its age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // A max age of 0L turns off the freshness check in loadPlaylist. Without this extra,
        // onHandleIntent uses its default of 24 * 3600000 = 86,400,000 ms.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820987_ad89b71dd0_PlaylistManager
                .class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // All broadcasts go out through this manager, so they reach only receivers registered in
        // the same process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not marked cancelled, so a save that is running
        // keeps its state. A pending or running load, or a pending or running expand, is
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs)
    {
        Playlist playlist = null;
        // The loader is kept in a field so that onStartCommand and onDestroy can cancel it while
        // load blocks this thread.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The request time is taken before loading, so the time load spends reading does
                // not count toward the file's age.
                long reqTime = System.currentTimeMillis();
                this.loader.load(this, fileName);
                // If the loader was cancelled or has failed, the status stays LOADING and null is
                // returned, and onHandleIntent chooses the broadcast.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    long delta = reqTime - this.loader.timestamp;
                    // Example: with a max age of 3,600,000 and a timestamp 7,200,000 ms before
                    // reqTime, delta is greater than the max age, so the result is STALE. A
                    // timestamp later than reqTime makes delta negative, and that is treated as
                    // STALE as well.
                    if (maxAgeMilliSecs <= 0L || (delta >= 0L && delta <= maxAgeMilliSecs)) {
                        playlist = this.loader.getPlaylist(this);
                        // FRESH is recorded before AudioService is notified, so a status check
                        // made from that callback already sees the load as finished.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of it. A missing file is reported as NOT_FOUND instead of
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        // A null playlist, a null file name or an empty file name goes straight to the
        // ERROR_SAVING path below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saving wraps the playlist in a new loader and replaces the field. Because the status
            // is SAVING, onDestroy leaves this loader alone.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                saved = true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // This is reached both when the inputs were rejected and when save threw an IOException.
        // Both record ERROR_SAVING and send an error broadcast that carries the file name.
        if (!saved) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name tells receivers which step failed, for example
        // CANCELLED_EXPANDING or ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME,
                    fileName);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_PLAYLIST_ID,
                playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The status is kept in preferences under "STATUS" so that readStatus can find it from any
        // Context without reaching this instance.
        this.putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step and its broadcast.
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME);
                // Without the extra, a file older than 24 hours counts as stale.
                final long maxAgeMilliSecs = intent.getLongExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24 * 3600000L);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // If a cancel was flagged, on the service or on either worker object, the
                    // result becomes CANCELLED_LOADING with an error broadcast, even when a
                    // playlist was returned.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
                            && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            this.broadcastPlaylistLoaded(playlist, fileName);
                        } else {
                            // A null playlist here carries the status that explains it: NOT_FOUND,
                            // STALE, ERROR_LOADING, or LOADING if the loader failed without
                            // throwing.
                            this.broadcastPlaylistNotLoaded(fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    }
                } else {
                    // With no file name there is nothing to load, so an error is reported without
                    // calling the loader.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the shared current playlist, never from a file
                // named in the intent.
                Playlist playlist = Audioplayer_1594820987_ad89b71dd0_PlaylistManager.currentPlaylist;
                Playlist newPlaylist = null;
                if (playlist != null) {
                    String currentPlaylistId = playlist.id;
                    int filesResId = intent.getIntExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILES_RESOURCE_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_TITLES_RESOURCE_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                    String fileName = intent.getStringExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME);
                    // A null file name passes the empty-string test. In that case savePlaylist
                    // later rejects it and reports ERROR_SAVING.
                    boolean savePlaylist = (!"".equals(fileName)
                            && intent.getBooleanExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that has already arrived stops the expansion before any resources
                    // are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander keeps the old playlist's id and name and is stored in
                            // the field so that a cancel can reach it.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                Playlist.PlaylistExpander expander = this.expander;
                                // Author, description, category and artwork are copied over so the
                                // expanded playlist keeps the current playlist's metadata.
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.artwork = playlist.artwork;

                                // The four resource arrays are passed together as per-track files,
                                // titles, descriptions and types, and build produces the new
                                // playlist.
                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // This refers to the field, because the local expander goes out of scope at
                    // the end of its block. A cancel takes precedence even when build returned a
                    // playlist.
                    if (this.expander != null && expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylistId);
                    } else if (newPlaylist != null) {
                        // The order is status, AudioService, then broadcast, which also replaces
                        // currentPlaylist. The optional save comes last, so the saved broadcast
                        // follows the expanded one and writes the new playlist.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        this.broadcastPlaylistExpanded(newPlaylist);
                        if (savePlaylist) {
                            this.savePlaylist(newPlaylist, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor an id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever is in currentPlaylist. savePlaylist reports ERROR_SAVING if
                // that is null.
                this.setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = Audioplayer_1594820987_ad89b71dd0_PlaylistManager.currentPlaylist;
                String fileName = intent.getStringExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME);
                this.savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing;
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before the broadcast is sent, so a receiver that calls
            // getCurrentPlaylist gets this playlist.
            Audioplayer_1594820987_ad89b71dd0_PlaylistManager.currentPlaylist = playlist;
            intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME, fileName);
            intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the loaded broadcast, this one carries the status name so receivers can tell
        // NOT_FOUND from STALE.
        intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_STATUS, this.status.name());
        intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1594820987_ad89b71dd0_PlaylistManager.currentPlaylist = playlist;
            intent.putExtra(Audioplayer_1594820987_ad89b71dd0_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * These checks read the stored status, so they report the last status any instance wrote.
     * After a load ends as FRESH, isLoadingOrExpanding returns false.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            // If nothing was stored yet, the result is UNKNOWN.
            if (prefs.contains("STATUS")) {
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE work on without loading one first.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1594820987_ad89b71dd0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public int onStartCommand(Intent intent, int flags,
                              int startId)
    {
        // Cancel is handled here on the main thread, because the worker would only reach a queued
        // cancel after the current request finishes. It flags the service, marks the loader and
        // expander, and asks the service to stop.
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1594820987_ad89b71dd0_PlaylistManager.ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        // The cancel intent is still queued through super, and onHandleIntent deliberately does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}

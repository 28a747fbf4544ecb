/*
 * Runs playlist work on an IntentService worker thread: it loads a saved playlist file, expands
 * the current playlist with tracks from string-array resources, and saves a playlist to a file.
 * Each request arrives as an Intent action with extras. onHandleIntent dispatches it, records each
 * step through setStatus, and ends with a local broadcast of success or error. The loaded or
 * expanded playlist is kept in a static field that broadcast receivers and the save action read.
 * The status is also written to shared preferences so the static helpers can query it from any
 * context. A cancel request is handled on the main thread in onStartCommand, which sets flags that
 * the worker checks after loading or expanding.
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

public class Audioplayer_1594819064_d86bdf6450_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819064_d86bdf6450.PlaylistManager.";
    /**
     * Broadcast actions extend this prefix with "broadcast.", while extras use the different
     * EXTRA_PREFIX below.
     */
    public static String getActionPrefix() { return ACTION_PREFIX; }

    private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";

    // Intent extras use a shorter prefix than the actions and broadcasts
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both sides read or cancel these.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander builder;

    /**
     * Holds the latest status and is mirrored to shared preferences by setStatus; error and
     * not-loaded broadcasts send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Used only when a load intent carries no EXTRA_MAX_AGE: 24 × 60 × 60 × 1000 = 86,400,000 ms,
     * which fits in an int before widening.
     */
    private static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;    // 1 day

    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";

    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";

    /**
     * Static, so it outlives each service instance. It is set just before the loaded and expanded
     * broadcasts go out, and ACTION_SAVE and ACTION_EXPAND read it.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    private static final String PREFERENCES_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819064_d86bdf6450.PlaylistManager";

    private static final String STATUS = "STATUS";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set by a cancel request and never cleared in this class, so it applies to every later intent
     * this instance handles.
     */
    private volatile boolean cancelled;

    static Intent createLoadIntent(final Context caller, final String playlistFilename) {
        Intent intent;
        intent = new Intent(ACTION_LOAD, null, caller, Audioplayer_1594819064_d86bdf6450_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp, so a load from
        // this intent never ends STALE.
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    public Audioplayer_1594819064_d86bdf6450_PlaylistManager() { super("Audioplayer_1594819064_d86bdf6450_PlaylistManager"); }

    @Override
    public void onCreate() {
        super.onCreate();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            // Cancel is acted on here, on the main thread, because onHandleIntent runs queued
            // intents one at a time and would reach this one only after the running job ends.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                this.cancelled = true;
                if (storage != null) { storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
                if (builder != null) { builder.cancel(); }
                this.stopSelf();
            }
        }
        // Every intent, the cancel included, is still queued for onHandleIntent, where the cancel
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so a save in progress runs on; a
        // running or pending expander is cancelled in either case.
        if (!PlaylistStatus.SAVING.equals(status)) {
            if (storage != null) { if (storage.isRunning() || storage.isPending()) { storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; } }
        }
        if (builder != null) { if (builder.isRunning() || builder.isPending()) { builder.cancel(); } }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
                // A null or empty filename fails at once with ERROR_LOADING, and broadcastError
                // leaves out the filename extra when it is null.
                if ((playlistFilename == null) || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(playlistFilename, maxAgeMilliSecs);
                    // Cancellation is checked only after loading returns and wins over the result,
                    // even though loadPlaylist may already have passed a fresh playlist to
                    // AudioService.
                    if ((this.cancelled) || ((storage != null) && (storage.isCancelled())) || ((builder != null) && (builder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else {
                        // A null result covers a stale file, a missing file, an I/O error, or a
                        // loader reporting failure (which leaves status at LOADING); the broadcast
                        // carries the status that tells these apart.
                        if (playlist != null) { broadcastPlaylistLoaded(playlistFilename, playlist); }
                        else { broadcastPlaylistNotLoaded(playlistFilename); }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                String currentPlaylistId = "";
                final Playlist currentPlaylist = Audioplayer_1594819064_d86bdf6450_PlaylistManager.getCurrentPlaylist();
                // Expansion needs a current playlist from an earlier load or expand; without one
                // it fails with neither filename nor id.
                if (currentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else {
                    currentPlaylistId = currentPlaylist.id;
                    // Absent resource ids default to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so callers must supply all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String destinationFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not the empty string. A missing
                    // (null) filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = (!"".equals(destinationFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    } else {
                        if (currentPlaylist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The expander copies the current playlist's id, name and
                                // metadata, then appends the resource tracks; the broadcast below
                                // makes the result the new current playlist.
                                this.builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                                if (this.builder != null) {
                                    final String[] filenames = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    this.builder.description = currentPlaylist.description;
                                    this.builder.artwork = currentPlaylist.artwork;
                                    this.builder.author = currentPlaylist.author;
                                    this.builder.category = currentPlaylist.category;
                                    // A cancel that reaches the builder during addTracks or build
                                    // shows up through builder.isCancelled below.
                                    newPlaylist = this.builder.addTracks(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Only the expander's own flag is checked here, so a later cancel counts only
                    // if onStartCommand reached this builder.
                    if ((this.builder != null) && (this.builder.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylistId);
                    } else {
                        if (newPlaylist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist; the broadcast below then
                            // makes it current.
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (newPlaylist != null) { this.broadcastPlaylistExpanded(newPlaylist); }
                            // The save runs after the broadcast has made newPlaylist current, and
                            // it reports through its own saved or error broadcast.
                            if (save) { this.savePlaylist(newPlaylist, destinationFilename); }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, currentPlaylistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; with no playlist or no filename,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(Audioplayer_1594819064_d86bdf6450_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Returns the playlist only when the file loads without cancel or failure and is fresh.
     * Otherwise it returns null, with status STALE, NOT_FOUND or ERROR_LOADING; a cancelled or
     * failed loader leaves the status unchanged.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                storage.load(this, playlistFilename);
                if ((! storage.isCancelled()) && (! storage.hasFailed())) {
                    final long ageMilliSecs = now - storage.timestamp;
                    // A max age of 0 or less accepts any timestamp; otherwise the age must lie
                    // between 0 and the max. Example: now 10,000 and timestamp 4,000 give an age
                    // of 6,000, which is stale for a max of 5,000 and fresh for the default. A
                    // timestamp later than now gives a negative age, which counts as stale.
                    if ((maxAgeMilliSecs <= 0) || ((ageMilliSecs >= 0) && (ageMilliSecs <= maxAgeMilliSecs))) {
                        // Fresh
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before the caller checks for cancellation or
                        // broadcasts the result.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // Stale
                        setStatus(PlaylistStatus.STALE);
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

    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        // Each status change is written through at once so that loadStatus and the is* helpers see
        // it from other components.
        saveStatus(STATUS, newStatus);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, which here blocks only the worker thread; the stored
            // value is the enum name that loadStatus parses back.
            if (editor != null) { editor.putString(key, value.name()); editor.commit(); }
        }
    }

    private void broadcastPlaylistLoaded(final String playlistFilename, final Playlist newPlaylist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static current playlist is set before sending, so receivers calling
        // getCurrentPlaylist see the new one.
        Audioplayer_1594819064_d86bdf6450_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String playlistFilename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist newPlaylist) {
        final Intent intent = new Intent();
        // This action has no constant, so receivers must match BROADCAST_ACTION_PREFIX followed by
        // PLAYLIST_EXPANDED.
        intent.setAction(BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Audioplayer_1594819064_d86bdf6450_PlaylistManager.setCurrentPlaylist(newPlaylist);
        intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(final Playlist playlist, final String playlistFilename) {
        if ((playlist == null) || (playlistFilename == null) || ("".equals(playlistFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // A new loader wraps the playlist and replaces storage, so a cancel or onDestroy
            // during the save acts on this loader.
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage != null) {
                try {
                    storage.save(this, playlistFilename);
                    setStatus(PlaylistStatus.SAVED);
                    // Saved is broadcast only when save returns without an IOException; any other
                    // exception propagates out of onHandleIntent.
                    broadcastPlaylistSaved(playlistFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                }
            }
        }
    }

    private void broadcastPlaylistSaved(final String playlistFilename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the status that setStatus persisted, defaulting to UNKNOWN when none has been written;
     * a stored name that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(final ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains(STATUS))) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * These helpers read the persisted status, not the instance field, so they work without a
     * service instance and return whatever was last written, even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = loadStatus(context);
        return (PlaylistStatus.LOADING.equals(playlistStatus) || PlaylistStatus.EXPANDING.equals(playlistStatus));
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = loadStatus(context);
        return PlaylistStatus.EXPANDING.equals(playlistStatus);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = loadStatus(context);
        return (PlaylistStatus.SAVING.equals(playlistStatus)) || (PlaylistStatus.EXPANDING.equals(playlistStatus));
    }
}

/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome as a local broadcast. Each request's action selects a branch in onHandleIntent. Progress
 * goes into the volatile status field and is mirrored into private SharedPreferences, so the
 * static getStatus, isLoading, isExpanding and isSaving helpers can read it from any
 * ContextWrapper. The last loaded or expanded playlist sits in a static field shared across
 * instances, so EXPAND and SAVE act on whatever LOAD, EXPAND or setCurrentPlaylist left there.
 * CANCEL is handled in onStartCommand on the calling thread, flagging the running loader and
 * expander.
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

public class Audioplayer_Service_PlaylistManager
extends IntentService {
    private static final String SERVICE_NAME = "Audioplayer_1594822717_7d90d0388e_PlaylistManager";
    private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager";
    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.action.CANCEL";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822717_7d90d0388e.PlaylistManager.broadcast.ERROR";
    /**
     * These four fields are written on the worker thread and read in onStartCommand and onDestroy
     * on the main thread, which is why they are volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives one service instance and is replaced only after a successful load or
     * expand, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public static String getPrefix() {
        return PREFS_NAME + ".";
    }

    public Audioplayer_Service_PlaylistManager() {
        super(SERVICE_NAME);
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, whereas an intent without this extra
     * gets onHandleIntent's one-day default.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader finishes uncancelled and unfailed and the file
     * passes the age check; AudioService is told only then. Otherwise it returns null with STALE,
     * NOT_FOUND or ERROR_LOADING set. A cancelled or failed loader returns null and leaves the
     * status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader newLoader = this.loader;
        Playlist playlist = null;
        if (newLoader != null) {
            PlaylistStatus failure;
            try {
                // The time is read before loading, so the load's own duration does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: with maxAge 86400000 a file stamped 10 hours ago has age 36000000
                    // and is accepted, while one stamped 25 hours ago has age 90000000 and is
                    // STALE.
                    long age = now - this.loader.timestamp;
                    // a positive maxAge rejects files that are too old or dated in the future
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            }
            catch (FileNotFoundException e) {
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            this.setStatus(failure);
        }
        return playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // An intent without this extra gets a 24-hour limit (86400000 ms).
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename fails at once. sendError leaves out the filename extra when
            // it is null.
            if (playlistFilename == null || "".equals(playlistFilename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.sendError(playlistFilename, null);
                return;
            }
            Playlist playlist = this.loadPlaylist(playlistFilename, maxAgeMillis);
            // Cancellation is checked after loading, so a CANCEL that arrives mid-load reports
            // CANCELLED_LOADING even if a playlist came back.
            boolean bl = this.cancelled;
            if (bl || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.sendError(playlistFilename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // The shared playlist is replaced only on success, so a failed load keeps the
                    // previous one for later EXPAND or SAVE.
                    currentPlaylist = playlist;
                    intent2.putExtra(EXTRA_FILENAME, playlistFilename);
                    intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(intent2);
                }
                return;
            }
            // Receivers tell the failure apart by the status name: STALE, NOT_FOUND or
            // ERROR_LOADING, or LOADING when the loader failed without an exception.
            Intent msgIntent = new Intent();
            msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            msgIntent.addCategory("android.intent.category.DEFAULT");
            msgIntent.putExtra(EXTRA_STATUS, this.status.name());
            msgIntent.putExtra(EXTRA_FILENAME, playlistFilename);
            this.broadcastManager.sendBroadcast(msgIntent);
            return;
        }
        if (ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expansion always starts from the shared current playlist, not from anything in the
            // intent.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendError(null, null);
                return;
            }
            String sourcePlaylistId = playlist.id;
            // The four string-array resource ids default to 0 when an extra is absent.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int namesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, so with the flag set savePlaylist still runs and
            // reports ERROR_SAVING.
            boolean save = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist result = null;
            // A CANCEL seen before building skips the work and reports the source playlist's id.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.sendError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null) {
                        // The four arrays are read by resource id and passed together to
                        // addTracks.
                        String[] files = resources.getStringArray(filesResId);
                        String[] names = resources.getStringArray(namesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander newExpander = this.expander;
                        // The source playlist's metadata is copied onto the expander before build,
                        // so the result carries it.
                        newExpander.description = playlist.description;
                        newExpander.author = playlist.author;
                        newExpander.category = playlist.category;
                        newExpander.artwork = playlist.artwork;
                        result = newExpander.addTracks(files, names, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel during the build discards the result and reports CANCELLED_EXPANDING with
            // the source id.
            if (this.expander != null && this.expander.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.sendError(null, sourcePlaylistId);
                return;
            }
            if (result != null) {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, and broadcast receivers get
                // result.id.
                AudioService.onPlaylistExpanded(result);
                if (result != null) {
                    Intent intent3 = new Intent();
                    intent3.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intent3.addCategory("android.intent.category.DEFAULT");
                    // From here on, SAVE and the next EXPAND use the expanded playlist.
                    currentPlaylist = result;
                    intent3.putExtra(EXTRA_PLAYLIST_ID, result.id);
                    this.broadcastManager.sendBroadcast(intent3);
                }
                // Saving follows the EXPANDED broadcast, so receivers get EXPANDED before SAVED or
                // an error.
                if (save) {
                    this.savePlaylist(result, saveFilename);
                }
            } else {
                // Reached when resources were null or build returned null.
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendError(null, sourcePlaylistId);
            }
            return;
        }
        if (ACTION_SAVE.equals(action)) {
            String playlistFilename;
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever the shared current playlist holds; a null playlist or a missing
            // filename ends in ERROR_SAVING.
            this.savePlaylist(currentPlaylist, playlistFilename = intent.getStringExtra(EXTRA_FILENAME));
            return;
        }
        if (ACTION_CANCEL.equals(action)) {
            // Already handled in onStartCommand.
            return;
        }
    }

    /**
     * The loader field is replaced by one wrapping the playlist, so a later CANCEL targets this
     * saving loader. onDestroy leaves it alone while the status is SAVING. An IOException falls
     * through to the ERROR_SAVING broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, playlistFilename);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendPlaylistSaved(playlistFilename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendError(playlistFilename, null);
    }

    /**
     * The status is kept in memory for broadcasts and in preferences under the key STATUS for the
     * static readers.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus("STATUS", newStatus);
    }

    private void sendPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // commit writes synchronously on the worker thread, so the status is stored before any
        // broadcast that follows.
        SharedPreferences sharedPref = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The status name is always attached; the filename and playlist id are attached only when
     * non-null.
     */
    private void sendError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (playlistFilename != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN until a status has been stored. valueOf throws IllegalArgumentException for
     * a stored string that is not a constant name, but saveStatus only ever writes name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True only while the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = Audioplayer_Service_PlaylistManager.getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * True while the stored status is LOADING or EXPANDING.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = Audioplayer_Service_PlaylistManager.getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * True while the stored status is SAVING or EXPANDING.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = Audioplayer_Service_PlaylistManager.getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // A loader is cancelled only when a save is not in progress and the loader is running or
        // pending.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}

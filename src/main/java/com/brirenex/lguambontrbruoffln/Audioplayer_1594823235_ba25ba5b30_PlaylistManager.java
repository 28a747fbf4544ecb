/*
 * Runs as a background IntentService that loads, expands, saves or cancels a playlist according to
 * the action of each queued intent, and reports each outcome to in-process listeners through local
 * broadcasts. Queued intents are handled one at a time on the worker thread by onHandleIntent. A
 * cancel intent is also caught earlier in onStartCommand on the main thread, so it can flag and
 * stop the loader or expander that is running. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, which other components query through the static
 * readStatus helpers. The playlist last loaded or expanded sits in a static field that the expand
 * and save actions work on.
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

public class Audioplayer_1594823235_ba25ba5b30_PlaylistManager extends IntentService {
    /**
     * Actions dispatched in onHandleIntent; CANCEL is also intercepted in onStartCommand before
     * the intent is queued.
     */
    private static final String ACTION_LOAD   = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE   = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String BCAST_PLAYLIST_LOADED   = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_NOT_LOADED   = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BCAST_ERROR  =            getActionPrefix() + "broadcast.ERROR";
    public static final String BCAST_PLAYLIST_SAVED =    getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Only createLoadIntent sets this, and it sets it to 0, which turns off the age check in
     * loadPlaylist; a load intent without it gets one day (86400000 ms) in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key under which putStatus writes, and readStatus reads, the status enum name.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Volatile because it is written on the worker thread and read in onDestroy on the main
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread; once set it stays
     * true for this service instance, so later queued intents also see it.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives a destroyed service instance while the process lives, and
     * later EXPAND or SAVE intents can reach it.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Held in fields so onStartCommand and onDestroy can cancel the work that is in flight.
     */
    private volatile Playlist.PlaylistLoader storage = null;
    private volatile Playlist.PlaylistExpander expander = null;

    /**
     * Explicit intent aimed at this service; a max age of 0 accepts a saved playlist whatever its
     * timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594823235_ba25ba5b30_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    public Audioplayer_1594823235_ba25ba5b30_PlaylistManager() {
        super("Audioplayer_1594823235_ba25ba5b30_PlaylistManager");
    }

    /**
     * Returns null when loading is cancelled or fails, when the file is missing or unreadable, or
     * when the playlist is stale, and the status tells these cases apart. Example: with maxage
     * 86400000 and a file stamped two days back, age is 172800000, which exceeds maxage, so the
     * status becomes STALE and null is returned. A timestamp in the future (age < 0) also counts
     * as stale.
     */
    private Playlist loadPlaylist(String filename, long maxage_millis) {
        Playlist loaded = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // Taken before load, so the time spent reading the file does not add to the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // The status is left as the caller set it (LOADING), and null is returned.
                if (storage.isCancelled() || storage.hasFailed()) {
                    // cancelled
                } else {
                    long age = now - storage.timestamp;
                    if (maxage_millis > 0 && (age < 0 || age > maxage_millis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before onHandleIntent sends the
                        // LOADED broadcast.
                        AudioService.onPlaylistLoaded(loaded);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * A static method, so the static action and broadcast fields above can use it in their
     * initializers.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594823235_ba25ba5b30.PlaylistManager.";
    }

    /**
     * A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
     * broadcast, and so does an IOException. Success gives SAVED and BCAST_PLAYLIST_SAVED.
     * Replacing storage here means onDestroy sees status SAVING and leaves this loader alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes both copies so the worker thread's own reads and the readStatus callers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS_KEY, status);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. The preferences file name must match the
     * one used in putStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences stats = context.getSharedPreferences(
                "com.brirenex.lguambontrbruoffln.Audioplayer_1594823235_ba25ba5b30.PlaylistManager", MODE_PRIVATE);
        if (stats != null && stats.contains(STATUS_KEY)) {
            ret = PlaylistStatus.valueOf(stats.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    /**
     * These helpers read the persisted status rather than a field of a live instance, so any
     * component with a context can call them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * commit() writes synchronously, so a readStatus call made right after this sees the new
     * value.
     */
    private void putStatus(String key, PlaylistStatus stat) {
        SharedPreferences stats = getSharedPreferences(
                "com.brirenex.lguambontrbruoffln.Audioplayer_1594823235_ba25ba5b30.PlaylistManager", MODE_PRIVATE);
        if (stats != null) {
            SharedPreferences.Editor editor = stats.edit();
            if (editor != null) {
                editor.putString(key, stat.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra carries the current status name, such as CANCELLED_LOADING or
     * ERROR_EXPANDING, so receivers can tell which step failed; the filename and id are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because every broadcast helper uses it, and onCreate runs before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while the status is SAVING, so a save in progress is
        // not interrupted.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
            storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long max_age_millis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist loaded = loadPlaylist(filename, max_age_millis);
                    // Checked after the load because onStartCommand can flag cancellation from the
                    // main thread while the load is still running.
                    if (!cancelled && (storage == null || !storage.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (loaded != null) {
                            if (loaded != null) {
                                Intent msgResult = new Intent();
                                msgResult.setAction(BCAST_PLAYLIST_LOADED);
                                msgResult.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = loaded;
                                msgResult.putExtra(EXTRA_FILENAME, filename);
                                msgResult.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                                broadcastManager.sendBroadcast(msgResult);
                            }
                        } else {
                            // Send back error message.
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a snapshot of the static field so the rest of this branch works on one
                // playlist.
                Playlist pl = loadedPlaylist;
                if (pl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String plid = pl.id;
                // Each id names a string-array resource, and all four arrays are passed to
                // addTracks together.
                int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int examples_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypes_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Needs the flag to be set. A missing (null) filename passes the emptiness test
                // here, but savePlaylist then rejects it with ERROR_SAVING.
                boolean bSave = (!"".equals(expandedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist expanded = null;
                // Tested before the resource arrays are read and the expanded playlist is built.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plid);
                    return;
                } else if (pl != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Read files and titles from resources and pass it to the expander thread.
                        expander = new Playlist.PlaylistExpander(pl.id, pl.name);
                        if (expander != null) {
                            String[] audioFiles = res.getStringArray(files_res_id);
                            String[] titles = res.getStringArray(titles_res_id);
                            String[] descriptions = res.getStringArray(examples_res_id);
                            String[] trackTypes = res.getStringArray(trackTypes_res_id);
                            expander.author = pl.author;
                            expander.description = pl.description;
                            expander.category = pl.category;
                            expander.artwork = pl.artwork;

                            expanded = expander.addTracks(audioFiles, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Cancellation wins even when a playlist was built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plid);
                    return;
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent msgResult = new Intent();
                        msgResult.setAction(BCAST_PLAYLIST_EXPANDED);
                        msgResult.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the loaded playlist, so a later SAVE writes the expanded
                        // version.
                        loadedPlaylist = expanded;
                        msgResult.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(msgResult);
                    }
                    // Saving comes after the EXPANDED broadcast, and it sends its own SAVED or
                    // error broadcast.
                    if (bSave) {
                        savePlaylist(expanded, expandedFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plid);
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the static playlist; if none is loaded, savePlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist pl = loadedPlaylist;
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelled is already set in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping leads to onDestroy, which cancels the loader or expander again if it is
            // still running or pending.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

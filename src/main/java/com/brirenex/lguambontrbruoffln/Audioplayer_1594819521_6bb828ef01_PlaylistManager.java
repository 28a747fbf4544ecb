/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the prefixed LOAD,
 * EXPAND or SAVE action, records progress with setStatus and ends with a loaded, not-loaded,
 * expanded, saved or error broadcast. setStatus also stores the status in private
 * SharedPreferences, so the static isLoading-style queries can read it without a service instance.
 * The static currentPlaylist links the steps: a successful load or expand stores its result, and a
 * later EXPAND or SAVE works on whatever is stored there. CANCEL is handled in onStartCommand on
 * the main thread, through the volatile cancelled flag and the loader and expander references.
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

public class Audioplayer_1594819521_6bb828ef01_PlaylistManager extends IntentService {

    /**
     * True only while the stored status is EXPANDING; if no status has ever been written,
     * readStatus gives UNKNOWN and this returns false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as loading too, so callers see a busy state through both the LOAD and
     * EXPAND phases.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Pairs SAVING with EXPANDING; an EXPAND request can finish by calling savePlaylist, so both
     * phases can lead to a write.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Opens the same preferences file that saveStatus writes, the action prefix without its
     * trailing dot. A missing key yields UNKNOWN; a stored string is mapped back with valueOf,
     * which throws IllegalArgumentException if it names no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(getActionPrefix().
                substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Every action and broadcast name below starts with this string, and the preferences name is
     * this string minus its last character, so changing it renames all of them together.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819521_6bb828ef01.PlaylistManager.";
    }
    /**
     * Drops the trailing dot, so a prefix ending in "PlaylistManager." gives a name ending in
     * "PlaylistManager"; readStatus rebuilds the same string inline.
     */
    private static final String PREFERENCES_NAME = getActionPrefix().
            substring(0, getActionPrefix().length() - 1);
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_PLAYLIST_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTRA_STATUS =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

    /**
     * Set in onCreate, so it exists before any intent reaches onHandleIntent; every broadcast from
     * this service goes through it and stays within the app's process.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked CANCELLED only when status is not SAVING, so a loader that is
        // writing a file is left alone; a pending or running expander is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING && playlistLoader != null &&
                (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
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
    private static final String PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";

    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";

    /**
     * One error broadcast serves every failure; receivers tell causes apart by the EXTRA_STATUS
     * name it carries.
     */
    private static final String ERROR =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * Volatile because the worker thread writes these in onHandleIntent while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * commit writes to storage before returning, so the new status is stored by the time setStatus
     * goes on to broadcast.
     */
    private static void saveStatus(ContextWrapper context,
                                   String name,
                                   PlaylistStatus value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spEdit = sp.edit();
            if (spEdit != null) {
                spEdit.putString(name, value.name());
                spEdit.commit();
            }
        }
    }

    /**
     * Keeps the field that broadcasts report and the stored copy that the static queries read in
     * step; each status change here goes through this method.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(this, "STATUS", this.status);
    }

    /**
     * A max age of 0 means no limit in loadPlaylist, so a playlist loaded through this intent is
     * accepted however old its timestamp.
     */
    static Intent createLoadIntent(Context packageContext,
                                   String filename) {
        Intent ret = new Intent(ACTION_LOAD, null, packageContext,
                Audioplayer_1594819521_6bb828ef01_PlaylistManager.class);
        ret.putExtra(EXTRA_FILENAME, filename);
        ret.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return ret;
    }

    /**
     * The system creates the service through this no-argument constructor; the name passed up
     * labels the worker thread.
     */
    public Audioplayer_1594819521_6bb828ef01_PlaylistManager() {
        super(Audioplayer_1594819521_6bb828ef01_PlaylistManager.class.
                getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The 86400000 ms (24 hours) default applies only when the extra is absent;
                // intents from createLoadIntent always carry 0.
                final long maxAgeMillis =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A null or empty filename skips loading and ends in ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist =
                            loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after loading and wins over a loaded result: the
                    // playlist is discarded and currentPlaylist keeps its old value.
                    if (cancelled ||
                            (playlistLoader != null && playlistLoader.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // report to client that we've done loading
                        if (playlist != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction(PLAYLIST_LOADED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast is sent, so a receiver
                            // can fetch it at once with getCurrentPlaylist.
                            Audioplayer_1594819521_6bb828ef01_PlaylistManager.currentPlaylist = playlist;
                            bIntent.putExtra(EXTRA_FILENAME,
                                    filename);
                            bIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(bIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS
                        // then says why, such as STALE, NOT_FOUND or ERROR_LOADING, or still
                        // LOADING if the loader failed without throwing.
                        Intent bIntent = new Intent();
                        bIntent.setAction(PLAYLIST_NOT_LOADED);
                        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bIntent.putExtra(EXTRA_STATUS,
                                status.name());
                        bIntent.putExtra(EXTRA_FILENAME,
                                filename);
                        broadcastManager.sendBroadcast(bIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the stored currentPlaylist, not on a playlist from the intent;
                // with none stored it fails at once with ERROR_EXPANDING and no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // The id is kept here because playlist may be replaced by the built result or
                    // set to null below, and the error broadcasts still need the original id.
                    String playlistId = playlist.id;
                    int filesResId = 0;
                    int titlesResId = 0;
                    int descriptionsResId = 0;
                    int trackTypesResId = 0;
                    String filename = null;
                    boolean save = false;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs a non-empty filename; a missing filename still reads the flag,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    if ("".equals(filename)) {
                        save = false;
                    } else {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // Only the CANCEL flag is checked here, before the expander exists; a cancel
                    // during the build is caught by the isCancelled check after it.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander starts from the stored playlist's id and name plus the
                            // metadata copied below, so the result keeps those fields while its
                            // tracks come from the four string arrays passed to addTracks.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(playlist.id,
                                            playlist.name);
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = playlistExpander;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                playlist = expander.addTracks(files,
                                        titles,
                                        descriptions,
                                        trackTypes).
                                        build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancel that arrives while the expander builds wins over its result, which
                    // is dropped without touching currentPlaylist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // AudioService is told first, then clients get the broadcast, and the
                        // optional save runs last, so EXPANDED is reported before SAVING or SAVED.
                        setStatus(PlaylistStatus.EXPANDED);
                        // report to client that we've done expanding
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction(PLAYLIST_EXPANDED);
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1594819521_6bb828ef01_PlaylistManager.currentPlaylist = playlist;
                            bIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);
                            broadcastManager.sendBroadcast(bIntent);
                        }
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment; a null playlist or a
                // missing or empty filename makes savePlaylist report ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(Audioplayer_1594819521_6bb828ef01_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Set only in onStartCommand and never cleared, so once CANCEL arrives every later LOAD and
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while the worker may still be busy with an
        // earlier request, so these flags reach that running work; the CANCEL intent itself is
        // still passed to super.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A PlaylistLoader built around the playlist does the writing and becomes the playlistLoader
     * that CANCEL and onDestroy check. Rejected input or an IOException ends in ERROR_SAVING and
     * an ERROR broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        boolean done = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    done = true;

                    // report to client that we've done saving
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!done) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent bIntent = new Intent();
        bIntent.setAction(PLAYLIST_SAVED);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_FILENAME,
                filename);
        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * Returns the playlist only when the load was not cancelled, did not fail and is recent
     * enough, setting FRESH and telling AudioService; otherwise returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist ret = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // startTime is taken before the read, so age is measured from when the request
                // started.
                long startTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = startTime - playlistLoader.timestamp;
                    // Example: startTime 10,000, timestamp 4,000 and max age 5,000 give age 6,000,
                    // too old, so STALE; a timestamp after startTime gives a negative age, also
                    // rejected unless max age is 0 or less.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        ret = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(ret);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        ret = null;
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught ahead of its superclass IOException, so a
                // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                ret = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                ret = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return ret;
    }

    /**
     * The status is always included; filename and id are added only when non-null, so receivers
     * must expect either or both to be absent.
     */
    private void broadcastError(String filename,
                                String id) {
        Intent bIntent = new Intent();
        bIntent.setAction(ERROR);
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra(EXTRA_STATUS,
                status.name());
        if (filename != null) {
            bIntent.putExtra(EXTRA_FILENAME,
                    filename);
        }
        if (id != null) {
            bIntent.putExtra(EXTRA_PLAYLIST_ID,
                    id);
        }
        broadcastManager.sendBroadcast(bIntent);
    }

    /**
     * Null until a successful load or expand stores a playlist, or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}

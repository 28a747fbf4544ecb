/*
 * Runs playlist jobs one at a time on an IntentService worker thread: it loads a playlist file
 * with an age check, expands the current playlist with tracks taken from string-array resources,
 * and saves a playlist to a file. Each step records a PlaylistStatus in a field and in shared
 * preferences. Each outcome goes out as a LocalBroadcastManager intent that carries the status,
 * filename or playlist id. The loaded or expanded playlist is kept in a static field that the
 * expand and save actions read, so a load or expand must succeed first. Cancel intents act at once
 * in onStartCommand and mark the live loader and expander cancelled.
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

public class Audioplayer_1594822776_8694106173_PlaylistManager extends IntentService {
    public static final String PREFS_SHARED_PREFS = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822776_8694106173.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594822776_8694106173.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.";

    public static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX
            + "broadcast.ERROR";
    public static final String BROADCAST_EXTRA_STATUS = EXTRA_PREFIX
            + "extra.STATUS";
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
            + "broadcast.PLAYLIST_SAVED";

    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX + "action.CANCEL";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
            + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, used when a load intent carries no max-age extra.
     */
    public static final long DEF_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24h

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread; it also supplies the status extra of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced at the start of each load and each save; the cancel paths set its state directly.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it outlives this service instance and is shared with every caller of
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Only a cancel intent sets it, and nothing in this class resets it, so after one cancel every
     * later load or expand handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1594822776_8694106173_PlaylistManager() {
        super("Audioplayer_1594822776_8694106173_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running: the loader is marked cancelled only when the status
        // is not SAVING and the loader is still running or pending.
        if (playlistLoader != null) {
            if (status != PlaylistStatus.SAVING
                    && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onStartCommand runs on the main thread right away, while
            // onHandleIntent would see this intent only after the queued jobs finish; the flag,
            // the loader state and the expander let a running job notice the cancel.
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The intent, a cancel included, is still passed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // Written before any work, so isLoadingOrExpanding, which reads the preferences
                // from other components, reports the load while it runs.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the file may be at most 24 hours old; loadIntent passes 0,
                // which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DEF_MAX_AGE_MILLISECS);

                // A null or empty name fails at once with ERROR_LOADING; when the name was null
                // the broadcast carries no filename extra.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after the load returns, so a cancel that arrives mid-load wins even when
                // a playlist was read.
                if (cancelled
                        || ((playlistLoader != null) && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers that call
                        // getCurrentPlaylist already see it.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING from
                    // loadPlaylist, or still LOADING when the loader reported failure without
                    // throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent
                            .addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(
                            BROADCAST_EXTRA_STATUS,
                            status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Expansion builds on the playlist from the last successful load or expand; with
                // none there is nothing to add to.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;

                // Callers must supply all four resource ids; an absent extra reads as 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypsResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a missing filename still allows a save attempt,
                // which savePlaylist then reports as ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (currentPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The new playlist keeps the current id and name, the metadata copied
                        // below carries over, and the four resource arrays supply the tracks that
                        // are added.
                        playlistExpander = new Playlist.PlaylistExpander(playlistId,
                                currentPlaylist.name);
                        if (playlistExpander != null) {
                            final String[] files = resources
                                    .getStringArray(filesResId);
                            final String[] titles = resources
                                    .getStringArray(titlesResId);
                            final String[] descriptions = resources
                                    .getStringArray(descriptionsResId);
                            final String[] trackTypes = resources
                                    .getStringArray(trackTypsResId);
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.author = currentPlaylist.author;
                            playlistExpander.category = currentPlaylist.category;
                            playlistExpander.artwork = currentPlaylist.artwork;
                            playlist = playlistExpander
                                    .addTracks(files, titles, descriptions,
                                            trackTypes).build();
                        }
                    }
                }

                // onStartCommand can cancel the expander while addTracks or build runs, so it is
                // checked before the result is used.
                if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    // Order: status EXPANDED, AudioService notified, current playlist replaced,
                    // broadcast sent, then the optional save moves the status on to SAVING and
                    // then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, which becomes current just below.
                    AudioService.onPlaylistExpanded(
                            playlist);

                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                                .setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                final Playlist currentPlaylist = Audioplayer_1594822776_8694106173_PlaylistManager.getCurrentPlaylist();

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Builds an explicit load intent for this service; a max age of 0 skips the staleness check,
     * so a file of any age loads.
     */
    static Intent loadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
                context, Audioplayer_1594822776_8694106173_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the file loaded and is fresh enough, otherwise null with the
     * reason in status. Example: a max age of 86,400,000 and a timestamp 25 hours before timeNow
     * give an age of 90,000,000, so the status becomes STALE.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Taken before load, so the time spent loading does not count toward the age.
                final long timeNow = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled()
                        || playlistLoader.hasFailed()) {
                    return playlist;
                }

                final long timeLoaded = playlistLoader.timestamp;
                final long age = timeNow - timeLoaded;
                // A negative age, meaning a timestamp later than timeNow, also counts as stale.
                if (maxAgeMillisecs > 0
                        && ((age < 0) || (age > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService learns of the playlist before onHandleIntent makes it current and
                // broadcasts it.
                AudioService.onPlaylistLoaded(playlist);

            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Wraps the playlist in a new loader stored in the field, where onDestroy can see it; because
     * the status is SAVING meanwhile, onDestroy leaves the save running.
     */
    private void savePlaylist(final Playlist playlist, String filename) {
        boolean savedSuccessfully = false;

        if (playlist == null || filename == null || "".equals(filename)) {
            savedSuccessfully = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    savedSuccessfully = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    savedSuccessfully = false;
                }
            }
        }
        // Invalid arguments and a failed write share this path, and both end in ERROR_SAVING and
        // an error broadcast.
        if (!savedSuccessfully) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds this instance's broadcasts, while the preference copy lets the static
     * queries read the status from any context.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * Reads the stored status, not the field, so it works for callers that hold only a context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING)
                || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_SHARED_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the status is stored
                // before the job's next step.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored; a stored string that is not a PlaylistStatus
     * name would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            final String statusStr = prefs.getString(PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    /**
     * The status extra comes from the field, so it reflects the status set just before; the
     * filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(BROADCAST_EXTRA_STATUS,
                status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}

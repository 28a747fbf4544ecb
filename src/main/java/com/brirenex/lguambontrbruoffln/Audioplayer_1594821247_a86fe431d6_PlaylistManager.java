/*
 * Runs playlist jobs (load, expand, save, cancel) for the app, one queued intent at a time on the
 * IntentService worker thread, while onStartCommand on the main thread handles cancel at once.
 * Each job sets a status that is kept in a volatile field and also written to SharedPreferences,
 * so the static readStatus helpers can see it from other components. Loaded or expanded playlists
 * become the static currentPlaylist, which later expand and save intents read. An expand can be
 * followed by a save in the same intent. Results go out as local broadcasts carrying the filename,
 * playlist id or status name.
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
 * An {@link IntentService} that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audioplayer_1594821247_a86fe431d6_PlaylistManager extends IntentService {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.";

    /**
     * onHandleIntent and onStartCommand route work by comparing the incoming intent action with
     * these strings.
     */
    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager.broadcast.ERROR";

    /**
     * Keys used both for incoming request extras and for the extras of outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that holds the last status name under PREFS_KEY_STATUS, written by
     * writeStatus and read by readStatus.
     */
    private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821247_a86fe431d6.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // ===========================================================
    // Fields
    // ===========================================================

    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Stays UNKNOWN in memory, and nothing is written to preferences, until the first setStatus
     * call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager localBroadcastManager;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Audioplayer_1594821247_a86fe431d6_PlaylistManager() {
        // The name passed to IntentService names its worker thread.
        super("Audioplayer_1594821247_a86fe431d6_PlaylistManager");
    }

    // ===========================================================
    // Getters & Setters
    // ===========================================================

    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been written yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (statusPrefs != null && statusPrefs.contains(PREFS_KEY_STATUS)) {
            // The stored string is a PlaylistStatus name written by writeStatus; valueOf throws
            // IllegalArgumentException for a name that is not in the enum.
            String tempStatus = statusPrefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(tempStatus);
        }

        return status;
    }

    /**
     * Each of these helpers reads the preferences afresh, so it reflects the latest committed
     * status.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Static so it outlives each service instance; set by the loaded and expanded broadcasts and
     * read by the expand and save actions.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist thisPlaylist) {
        currentPlaylist = thisPlaylist;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // savePlaylist stores its own loader in playlistStore, so the status is what tells whether
        // the store belongs to a save or a load.
        boolean isSaving = (status == PlaylistStatus.SAVING);

        if (!isSaving && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
            // Only cancel the loader if this is not a "Save" operation
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // A running or pending expansion is always cancelled, whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOADING is written before the disk read so readers see it for the whole load.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day; loadIntent passes 0, which loadPlaylist
                // treats as no age limit.
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename, maxPlaylistAge);

                    // Cancellation is checked after load returns, since the loader only stops at
                    // its own checkpoints.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            broadcastPlaylistLoaded(filename, newPlaylist);
                        } // end if
                    } else {
                        // Broadcast that the playlist was not loaded
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND adds tracks from resource arrays to the current playlist.
                setStatus(PlaylistStatus.EXPANDING);

                // The local copy keeps one instance for the whole expansion even if
                // currentPlaylist is reassigned meanwhile.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist newPlaylist = null;
                    // The IDs default to 0, so callers must supply all four array resource IDs for
                    // getStringArray to find them.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    boolean save = (!"".equals(filename) &&
                                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                // The new expander starts from the playlist's id and name; the
                                // metadata copied below carries over to the expanded playlist.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                                if (expander != null) {
                                    // The four arrays are passed together to addTracks, and
                                    // build() returns the new playlist.
                                    String[] trackFiles = resources.getStringArray(filesResId);
                                    String[] trackTitles = resources.getStringArray(titlesResId);
                                    String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    expander.description = playlist.description;
                                    expander.category = playlist.category;
                                    expander.author = playlist.author;
                                    expander.artwork = playlist.artwork;

                                    // Expand the playlist
                                    newPlaylist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
                                } // end if
                            } // end if
                        } // end if
                    } // end if

                    // An expander cancelled mid-run reports cancellation even if build produced a
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        // newPlaylist will be null if the expand operation failed
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives newPlaylist, which holds the added tracks.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        // broadcastPlaylistExpanded also makes the expanded playlist the current
                        // one.
                        if (newPlaylist != null) {
                            broadcastPlaylistExpanded(newPlaylist);
                        } // end if

                        // The save runs on this same thread right away, so the status moves from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        } // end if
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    } // end if

                } else {
                    // Playlist was null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // No playlist was loaded, so the error carries neither filename nor id.
                    broadcastError(null, null);
                } // end if

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it is
                // null.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist,
                             intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            } // end if
        } // end if
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the running job at
     * once; the cancel intent is still queued by super and then ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // The flag and the loader and expander signals are checked by the worker after its
                // current step returns.
                cancelled = true;

                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                } // end if

                // Stops the whole service instead of waiting for queued intents, so onDestroy also
                // cancels any work still running.
                stopSelf();
            } // end if
        } // end if

        return super.onStartCommand(intent, flags, startId);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Creates an Intent that starts this service to load the playlist from
     * the given file, whatever the age of the playlist.
     */
    static Intent loadIntent(Context context, String filename) {
        // Explicit intent aimed at this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Audioplayer_1594821247_a86fe431d6_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check, so any saved playlist is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * The field feeds the status extra of broadcasts; the preferences feed the static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        writeStatus(PREFS_KEY_STATUS, status);
    }

    private void writeStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences statusPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();

            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns.
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist playlist = null;

        // A fresh loader replaces any earlier one, so cancel and onDestroy act on the current
        // load.
        playlistStore = new Playlist.PlaylistLoader();

        if (playlistStore != null) {
            try {
                // The time is taken before the read, so time spent loading does not add to the
                // playlist's age.
                long now = System.currentTimeMillis();

                playlistStore.load(this, filename);

                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    // For example, timestamp 1000 and now 5000 give an age of 4000 ms, which is
                    // fresh under the one-day default; a timestamp later than now gives a negative
                    // age, which counts as stale unless the limit is 0 or less.
                    long playlistAge = (now - playlistStore.timestamp);

                    if (maxPlaylistAge <= 0 || (playlistAge >= 0 && playlistAge <= maxPlaylistAge)) {
                        playlist = playlistStore.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // AudioService gets the playlist before the caller broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // Playlist was too old to be used
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must come before IOException because FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, String filename) {
        // A null playlist or a null or empty filename falls through to the error report below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Storing the saving loader in playlistStore while the status is SAVING keeps
            // onDestroy from cancelling it.
            playlistStore = new Playlist.PlaylistLoader(playlist);

            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(Audioplayer_1594821247_a86fe431d6_PlaylistManager.this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);

                // Returning here skips the error report that follows.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        // Reached when the arguments are invalid or the save threw.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist newPlaylist) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The current playlist is set before sending, so receivers calling getCurrentPlaylist see
        // the new one.
        setCurrentPlaylist(newPlaylist);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

        // localBroadcastManager is set in onCreate, which runs before any intent is handled.
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name lets receivers tell STALE, NOT_FOUND, ERROR_LOADING and LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The current playlist is set before the broadcast, as for a load.
        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is always sent; filename and id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Gives other classes the prefix without exposing the constant.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}

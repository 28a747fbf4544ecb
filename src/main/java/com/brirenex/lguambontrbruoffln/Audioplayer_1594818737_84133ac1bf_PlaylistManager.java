/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome to local receivers as a broadcast. Every step goes through setStatus,
 * which updates the volatile field for this instance and also persists the status name to private
 * preferences, so readStatus and the isXxx helpers can answer from any context without a running
 * service. The loaded or expanded playlist is kept in the static currentPlaylist, which a later
 * expand or save then works from. A cancel intent is handled on the main thread in onStartCommand:
 * it raises the cancelled flag and cancels whichever loader or expander is current, while
 * onHandleIntent checks for cancellation after each long step.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1594818737_84133ac1bf_PlaylistManager extends IntentService {

    //region package-level constants  ---------------------------------------------------------------------------------

    static final String STATUS_KEY = "STATUS";

    /**
     * Preferences file that holds the persisted status; readStatus and writeStatus must both use
     * this name.
     */
    private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager";

    //endregion


    //region Action names  ---------------------------------------------------------------------------------------------------

    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.action.CANCEL";

    //endregion


    //region Extra parameter names  -----------------------------------------------------------------------------------

    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    /**
     * Maximum accepted age of the stored playlist; zero or a negative value makes loadPlaylist
     * accept any age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Only honoured by the expand action, and only when the filename extra is not the empty
     * string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Resource ids of the string arrays passed to the expander; each one defaults to 0 when the
     * extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    //endregion


    //region Broadcast action names  ----------------------------------------------------------------------------------

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Sent when loading ends without a playlist and without a cancel; the status extra tells
     * STALE, NOT_FOUND and the other outcomes apart.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Shared by invalid input, cancelled loads or expands, and failed expands or saves; receivers
     * tell these apart by the status extra.
     */
    private static final String BROADCAST_ERROR =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.broadcast.PLAYLIST_SAVED";

    //endregion


    //region Extra parameter names for broadcasts  --------------------------------------------------------------------

    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    /**
     * Carried by the loaded and expanded broadcasts, and by error broadcasts when an id is known.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

    //endregion


    //region Instance fields  -----------------------------------------------------------------------------------------

    /**
     * Why is this volatile?  Multiple threads will hit this: the IntentService one and
     * the main thread (onDestroy).
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * For letting local receivers know what's going on.
     */
    private LocalBroadcastManager broadcaster;


    /**
     * Why is this volatile?  Multiple threads will hit this: the IntentService one and
     * the main thread (onStartCommand, onDestroy).
     */
    private volatile Playlist.PlaylistLoader storage;


    /**
     * Why is this volatile?  Multiple threads will hit this: the flag is written by the main thread's
     * onStartCommand and read from the IntentService thread.
     */
    private volatile boolean cancelled;


    /**
     * Assigned on the worker thread in startExpanding and read on the main thread by
     * onStartCommand and onDestroy, which call cancel on it.
     */
    private volatile Playlist.PlaylistExpander expander;

    //endregion


    //region Constructor -----------------------------------------------------------------------------------------------

    public Audioplayer_1594818737_84133ac1bf_PlaylistManager() {
        // The name passed here becomes the name of the worker thread.
        super("Audioplayer_1594818737_84133ac1bf_PlaylistManager");
    }

    //endregion


    //region Static methods (for building start intents)  -------------------------------------------------------------


    /**
     * Builds an intent that loads the playlist whatever its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit component intent, so it always reaches this service.
        Intent intent = new Intent(ACTION_LOAD,
                null,
                context,
                Audioplayer_1594818737_84133ac1bf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept any timestamp; without this extra
        // onHandleIntent falls back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    //endregion


    //region Package-level static methods  --------------------------------------------------------------------------------

    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN when the preferences are unavailable or no status has been written yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(STATUS_KEY)) {
                // valueOf expects a constant name, which is the only form writeStatus stores.
                result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }


    /**
     * These helpers read the persisted status rather than the instance field, so they work from an
     * activity with no reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    //endregion


    //region Getters and package-level setters -------------------------------------------------------------------------

    // The current playlist, kept here so that it outlives the activities.
    private static Playlist currentPlaylist;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    public static String getPackagePrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594818737_84133ac1bf.PlaylistManager.";
    }

    //endregion


    //region onXXX methods  -------------------------------------------------------------------------------------------


    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is handled, so every broadcast helper can rely on this
        // being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Use ACTION_CANCEL intent action for cancelling while playlist processing is already en cours.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (storage != null) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels anything still pending; the
            // cancel intent itself is still queued below and ends up as a no-op in onHandleIntent.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {

        // A running save is left alone because savePlaylist also keeps its loader in storage; only
        // a running or pending load is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (storage != null)) {
            if (storage.isRunning() || storage.isPending()) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    //endregion


    //region IntentService-specific methods  --------------------------------------------------------------------------

    /**
     * This is the IntentService thread, not the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Persisted before any work, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Defaults to one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A missing or empty filename ends the request at once with ERROR_LOADING and no
                // load attempt.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING, and
                // returns a playlist only when it is FRESH.
                Playlist localplaylist = loadPlaylist(filename, maxAgeMillisecs);

                // A cancel overrides whatever status loadPlaylist set, and reports
                // CANCELLED_LOADING through the error broadcast rather than the not-loaded
                // broadcast.
                if (cancelled || ((storage != null) && (storage.isCancelled()))) {
                    setStatus((PlaylistStatus.CANCELLED_LOADING));
                    broadcastError(filename, null);
                    return;
                }

                // An expander left over from an earlier expand in this service instance also
                // counts: if it was cancelled, this load is reported as cancelled too.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus((PlaylistStatus.CANCELLED_LOADING));
                    broadcastError(filename, null);
                    return;
                }

                // The loaded broadcast also stores the playlist in currentPlaylist.
                if (localplaylist != null) {
                    broadcastPlaylistLoaded(localplaylist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; savePlaylist reports
                // ERROR_SAVING if it is null.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the rest of the expand works on the same playlist even
                // if currentPlaylist is replaced meanwhile.
                Playlist localPlaylist = currentPlaylist;
                if (localPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlist_id = localPlaylist.id;

                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test, because only the empty string is excluded, and
                // savePlaylist then reports ERROR_SAVING.
                boolean savePlaylistQueued = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Checked before building so that a cancel already received skips the resource
                // reads entirely.
                if (cancelled) {
                    handleCancelledExpand(playlist_id);
                    return;
                }
                Playlist expandedPlaylist = startExpanding(localPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);

                // The expander is checked after building, because a cancel can arrive while the
                // tracks are being added.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist_id);
                    return;
                }

                // EXPANDED is persisted before the broadcast, so receivers that call readStatus
                // see it; a queued save then moves the status on to SAVING and then SAVED.
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist; currentPlaylist becomes the same one
                    // inside broadcastPlaylistExpanded.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (savePlaylistQueued) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist_id);
                }

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }


    //endregion


    //region Private helper methods (broadcastXXX, writeStatus, etc)  ---------

    private void setStatus(PlaylistStatus aStatus) {
        // The field feeds this instance's broadcasts; the persisted copy is for readers outside
        // the service.
        this.status = aStatus;
        writeStatus(STATUS_KEY, aStatus);
    }

    private void writeStatus(String statusKey, PlaylistStatus aStatus) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefersEditor = sharedPrefs.edit();
            if (prefersEditor != null) {
                prefersEditor.putString(statusKey, aStatus.name());
                // commit writes synchronously, so the new status can be read back as soon as
                // setStatus returns.
                prefersEditor.commit();
            }
        }
    }


    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver that calls getCurrentPlaylist gets the playlist that
        // was just loaded.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }


    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why no playlist came back, for example STALE or
        // NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }


    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replaces currentPlaylist with the expanded copy before receivers are notified.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }


    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }


    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        // Null arguments are left out instead of being sent as null extras; an expand error passes
        // no filename.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    //endregion


    //region Actual loading and saving of a playlist -------------------------------------------------------------------

    private Playlist startExpanding(Playlist localPlaylist,
                                    int filesResId,
                                    int titlesResId,
                                    int descriptionsResId,
                                    int trackTypesResId) {
        // Returns null, without touching the expander field, when there is no playlist or no
        // resources.
        Playlist result = null;
        if (localPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
                // Assigned to the field before the tracks are added, so onStartCommand can cancel
                // it while it runs.
                expander = new Playlist.PlaylistExpander(localPlaylist.id, localPlaylist.name);
                if (expander != null) {
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                    // Metadata is copied from the source playlist, so the built playlist keeps its
                    // id, name, author, description, category and artwork.
                    expander.author = localPlaylist.author;
                    expander.description = localPlaylist.description;
                    expander.category = localPlaylist.category;
                    expander.artwork = localPlaylist.artwork;

                    result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return result;
    }


    /**
     * Reports the cancel.
     */
    private void handleCancelledExpand(String playlist_id) {
        // Same status and broadcast as a cancel detected after building.
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist_id);
    }


    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        // Kept in the field so that onStartCommand and onDestroy can mark this load cancelled
        // while it runs.
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // Captured before loading, so the age is measured from when the request started
                // and not from when the file was read.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if ((! storage.isCancelled()) && (! storage.hasFailed())) {
                    long storageAge = now - storage.timestamp;
                    // Example: with the one-day default (86,400,000 ms) and a timestamp 90,000,000
                    // ms before now, the age exceeds the limit and the result is STALE with no
                    // playlist. A timestamp later than now gives a negative age, which is also
                    // STALE unless the max age is 0 or less.
                    if ((maxAgeMillisecs <= 0) || ((storageAge >= 0) && (storageAge <= maxAgeMillisecs))) {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The loaded playlist is handed to AudioService before onHandleIntent
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to be reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    private void savePlaylist(Playlist playlist, String filename) {
        // An empty filename is rejected here as well as null, and is reported with an error
        // broadcast.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // storage now refers to the saving loader; onDestroy checks for SAVING and leaves it
        // running.
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Reached only when save returns without throwing.
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
    }

    //endregion


}

/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent picks a branch by intent action.
 * Load reads a saved file through a PlaylistLoader and checks its age. Expand builds a new
 * playlist from string-array resources plus the metadata of the held playlist. Save writes the
 * held playlist to a file. The held playlist sits in a static field, so one request's result feeds
 * the next, and every status change is also written to shared preferences so the static helpers
 * can query progress from any context.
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
 * PlaylistManager is an {@link IntentService} loading, saving and expanding playlist data set asynchronously.
 * <p>
 * Those tasks run on this service to avoid blocking the UI thread for a long time.
 * <p>
 * Once loading, expanding or saving is done, the result is broadcast locally to its receivers.
 * <p>
 * Note: Cancellation is only done from intent.
 */
public class Audioplayer_1594819427_1f132572c6_PlaylistManager extends IntentService
{
    // commands known to this service
    private static final String ACTION_LOAD = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "action.CANCEL";

    // broadcast commands issued by this service
    private static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Public so receivers can register for it; each error broadcast carries EXTRA_STATUS naming
     * the failed or cancelled step, plus the filename or playlist id when known.
     */
    public static final String BROADCAST_ERROR = Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix() + "broadcast.ERROR";

    // extras understood by this service
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

    /**
     * Preferences file holding a single key, "STATUS", whose value is a PlaylistStatus name
     * written by setStatus and read by loadStatus.
     */
    private static final String PREFERENCES_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819427_1f132572c6.PlaylistManager";

    // state of this service
    private static Playlist loadedPlaylist = null;
    /**
     * These fields are volatile because onStartCommand and onDestroy read and change them on the
     * main thread while onHandleIntent assigns and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand and never reset within this instance, so once a cancel arrives,
     * every later load or expand handled by the same instance reports a cancelled status.
     */
    private volatile boolean cancelled = false;
    /**
     * Assigned in onCreate, and every broadcast below dereferences it, so no broadcast may be sent
     * before onCreate has run.
     */
    private LocalBroadcastManager broadcaster = null;

    // constructors
    public Audioplayer_1594819427_1f132572c6_PlaylistManager ()
    {
        // The name passed to IntentService becomes the name of its worker thread.
        super("Audioplayer_1594819427_1f132572c6_PlaylistManager");
    }

    // factory methods
    static Intent createLoadIntent(Context context, String filename)
    {
        // The explicit component makes the intent start only this service, and the action selects
        // the LOAD branch of onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819427_1f132572c6_PlaylistManager.class);

        // if load operation fails, an intent is broadcast on BROADCAST_PLAYLIST_NOT_LOADED intent filter
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 loads the file whatever its age is
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }// createLoadIntent

    /**
     * Returns the playlist read from filename, or null. When it returns null, the status tells
     * why: NOT_FOUND, ERROR_LOADING or STALE, or still LOADING if the loader reported cancellation
     * or failure. A maxAgeMilliSecs of zero or less disables the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null)
        {
            try
            {
                // The clock is sampled before reading, so the age is measured from when the
                // request began, not from when the read finished.
                long now = System.currentTimeMillis();
                // read the saved playlist file
                playlistLoader.load(this, filename);

                if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
                    return playlist;

                // check the age of the saved playlist
                long playlistAge = now - playlistLoader.timestamp;
                // Example: with a maximum of 86400000 and a file saved 90000000 ms earlier, the
                // age exceeds the maximum and the result is STALE. A negative age, meaning a
                // timestamp ahead of the clock, also counts as stale.
                if (maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs))
                {
                    setStatus(PlaylistStatus.STALE);
                    // a null playlist with STALE status is returned
                    return playlist;
                }
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService receives the playlist here, before onHandleIntent checks for
                // cancellation, so it gets the playlist even when the request is later reported as
                // CANCELLED_LOADING.
                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException noFile) // the saved file does not exist
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }// loadPlaylist

    /**
     * Reads the status last persisted by setStatus, or UNKNOWN if none was stored. Because it
     * reads preferences rather than the instance field, it works from any context even when the
     * service is not running. valueOf throws IllegalArgumentException for a stored string that is
     * not an enum name.
     */
    static PlaylistStatus loadStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }// loadStatus

    /**
     * Shared prefix for every action and broadcast name, so senders and receivers build identical
     * strings.
     */
    public static String getActionPrefix()
    {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819427_1f132572c6.PlaylistManager.";
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests work on. The field is static, so
     * the value outlives any one service instance within the process.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    /**
     * commit() writes synchronously, so the new value is stored before the next step runs and
     * loadStatus sees it at once.
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }// saveStatus

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast
     * without a playlist id. Success ends in SAVED and a PLAYLIST_SAVED broadcast carrying the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set before the loader is created so that onDestroy, which checks this status,
        // leaves the loader running during the write.
        setStatus(PlaylistStatus.SAVING);
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null)
            return;

        try
        {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }// savePlaylist

    /**
     * This helper and the two below read the persisted status, not the in-memory field, so any
     * component holding a context can ask about progress.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }// isExpanding

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = loadStatus(context);

        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }// isLoadingOrExpanding

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = loadStatus(context);

        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }// isSavingOrExpanding


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Get a local broadcaster to broadcast the status of loading/expanding task
        broadcaster = LocalBroadcastManager.getInstance(this);
    }// onCreate

    /**
     * The loader is cancelled only when no save is in progress, while a pending or running
     * expander is always cancelled. The loader is cancelled by writing its state field directly.
     */
    @Override
    public void onDestroy()
    {
        // stop a running loader unless a save is in progress, and stop a running expander
        if (status != PlaylistStatus.SAVING
                && playlistLoader != null
                && (playlistLoader.isPending() || playlistLoader.isRunning()))
        {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null
                && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }// onDestroy

    /**
     * Intents are handled one at a time in arrival order on a single worker thread. So a load, an
     * expand and a save queued in that order each see the previous result through loadedPlaylist.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 24 hours
            final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
            // Intents built by createLoadIntent carry 0, which skips the age check. Intents
            // without the extra fall back to the default.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }//if bad args?

            // Cancellation is checked after loading, so even a successful load is reported as
            // CANCELLED_LOADING if a cancel arrived while it ran.
            final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

            // when cancelled, only the cancellation is reported
            if (cancelled
                    || (playlistLoader != null && playlistLoader.isCancelled())
                    || (playlistExpander != null && playlistExpander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // A loaded playlist yields PLAYLIST_LOADED with the filename and playlist id. A null
            // playlist yields PLAYLIST_NOT_LOADED with the status that loadPlaylist left behind.
            if (playlist != null)
            {
                if(playlist != null)
                {
                    // send result to whatever may be listening to this broadcast
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // keep the loaded playlist in this class so that other components can access it via static methods
                    loadedPlaylist = playlist;
                    responseIntent.putExtra(EXTRA_FILENAME, filename);
                    responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(responseIntent);
                }// if
            }
            else
            {
                // send result to whatever may be listening to this broadcast
                Intent responseIntent = new Intent();
                responseIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // EXTRA_STATUS carries the reason, for example STALE when the file is older than
                // the allowed age, or NOT_FOUND when it does not exist.
                responseIntent.putExtra(EXTRA_STATUS, status.name());
                responseIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(responseIntent);
            }//else if playlist == null
        }
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            int filesResId;
            int titlesResId;
            int descriptionsResId;
            int trackTypesResId;
            String filename;
            Resources resources;
            String[] files, titles, descriptions, trackTypes;
            // Expansion works on a local copy of the static reference, which an earlier load,
            // expand or setLoadedPlaylist must have filled.
            final Playlist playlist = loadedPlaylist;
            Playlist newPlaylist = null;
            boolean saveAfterExpanding = false;

            if (playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = playlist.id;
            // All four resource ids must be supplied. A missing one reads as 0, which is not a
            // valid resource id, and getStringArray rejects it with Resources.NotFoundException.
            filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // a missing filename still requests saving, which then reports ERROR_SAVING
            saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            else
            {
                resources = getResources();
                if (resources != null)
                {
                    // Perform the expansion operation using a Playlist expander.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (playlistExpander != null)
                    {
                        files = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);

                        // The new playlist keeps the id and name (given to the constructor) and
                        // the author, description, category and artwork of the held playlist, and
                        // takes its tracks from the four resource arrays.
                        Playlist.PlaylistExpander expander = playlistExpander;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.category = playlist.category;
                        expander.artwork = playlist.artwork;
                        newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }//if expander created
                }
            }

            // A cancel can arrive through onStartCommand while the build runs. Checking afterwards
            // discards even a completed playlist.
            if (playlistExpander != null && playlistExpander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (newPlaylist != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist.
                AudioService.onPlaylistExpanded(newPlaylist);

                if (newPlaylist != null)
                {
                    // send result to whatever may be listening to this broadcast
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // keep the expanded playlist in this class so that other components can access it via static methods
                    loadedPlaylist = newPlaylist;
                    responseIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcaster.sendBroadcast(responseIntent);
                }// if

                // The save runs after the EXPANDED broadcast, so receivers see EXPANDED first and
                // then either PLAYLIST_SAVED or an ERROR_SAVING error.
                if(saveAfterExpanding)
                    savePlaylist(newPlaylist, filename);
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }//else if(newPlaylist == null)
        }
        else if (ACTION_SAVE.equals(action))
        {
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever loadedPlaylist currently holds. If nothing has been loaded or
            // expanded yet, it is null and the request ends in ERROR_SAVING.
            savePlaylist(loadedPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // cancellation is handled in onStartCommand()
        }
    }//onHandleIntent

    /**
     * Updates the field that broadcasts read for EXTRA_STATUS and that onDestroy checks, then
     * persists the value so the static queries see it.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }// setStatus

    /**
     * Runs on the main thread as each start request arrives, before the intent is queued for
     * onHandleIntent. This lets a cancel reach running work at once instead of waiting behind it.
     * The cancel intent is still queued by the super call and later handled as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId)
    {
        if (intent != null)
        {
            if(ACTION_CANCEL.equals(intent.getAction()))
            {
                cancelled = true;
                if(playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if(playlistExpander != null)
                    playlistExpander.cancel();

                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }// onStartCommand

    private void broadcastPlaylistSaved(String filename)
    {
        // send result to whatever may be listening to this broadcast
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

        responseIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(responseIntent);
    }// broadcastPlaylistSaved

    /**
     * Reads the status field, so callers must set the failing status before calling. The filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        // send result to whatever may be listening to this broadcast
        Intent responseIntent = new Intent();
        responseIntent.setAction(BROADCAST_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);

        responseIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            responseIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcaster.sendBroadcast(responseIntent);
    }// broadcastError

    /**
     * Returns null until a load or expand succeeds or setLoadedPlaylist stores a playlist.
     */
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }// getLoadedPlaylist

}// class PlaylistManager

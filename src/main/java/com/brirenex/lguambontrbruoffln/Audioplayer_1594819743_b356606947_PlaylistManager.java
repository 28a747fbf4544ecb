/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job by the intent's action, and reports each outcome as a local broadcast. Each
 * step records a PlaylistStatus both in the status field and in private SharedPreferences, so
 * static helpers such as getStatus and isExpanding can read it from any context. A loaded or
 * expanded playlist becomes the static currentPlaylist, which later EXPAND and SAVE requests read,
 * so a LOAD or a call to setCurrentPlaylist must come first. CANCEL is caught in onStartCommand on
 * the main thread and sets volatile flags that the running job checks.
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

public class Audioplayer_1594819743_b356606947_PlaylistManager extends IntentService
{




    /**
     * Set in onCreate and used by every send method, so broadcasts reach only receivers registered
     * with LocalBroadcastManager in this process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;




    /**
     * Volatile because the worker thread creates it in loadPlaylist and savePlaylist, while
     * onStartCommand and onDestroy mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;


    /**
     * A new expander is created for each EXPAND request and read from the main thread to cancel
     * it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set only by a CANCEL intent; LOAD and EXPAND check it to report a cancelled result instead
     * of success.
     */
    private volatile boolean cancelled;

     /**
      * In-memory copy of the last status. sendError and sendPlaylistNotLoaded put its name in
      * their broadcasts, and onDestroy checks it for SAVING.
      */
     private volatile PlaylistStatus status;

    /**
     * Static, so it outlives a service instance. sendPlaylistLoaded and sendPlaylistExpanded
     * replace it, and EXPAND and SAVE take their input from it.
     */
    private static com.brirenex.lguambontrbruoffln.Playlist currentPlaylist;

    public Audioplayer_1594819743_b356606947_PlaylistManager()
    {
        // The name given to IntentService names its worker thread. UNKNOWN is kept only in memory
        // here; nothing is written to preferences until the first setStatus.
        super("Audioplayer_1594819743_b356606947_PlaylistManager");
        status = com.brirenex.lguambontrbruoffln.PlaylistStatus.UNKNOWN;


    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be ready before onHandleIntent runs, since every job ends with a broadcast.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);


    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will use without a LOAD.
     */
    static void setCurrentPlaylist(com.brirenex.lguambontrbruoffln.Playlist playlist)
    {
        currentPlaylist = playlist;
    }




    /**
     * Runs on the main thread for every start request, even while the worker is busy with an
     * earlier intent. That lets CANCEL take effect at once instead of waiting in the queue behind
     * the job it cancels.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistLoader != null)
                {
                    // Only the state is marked; the loader decides whether it stops, and LOAD sees
                    // isCancelled afterwards.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass and reaches onHandleIntent, which
        // does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }




    /**
     * Runs on the single worker thread, one intent at a time, and dispatches on the action string
     * to LOAD, EXPAND or SAVE.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms, that is 24 hours. createLoadIntent passes
                // 0, which loadPlaylist treats as no limit.
                long maxAge = intent.getLongExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty file name skips loading and reports ERROR_LOADING with an error
                // broadcast.
                if ((filename != null) && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading ends, on the service flag and on both
                    // workers, so a finished load is still discarded if CANCEL arrived meanwhile.
                    if (!cancelled && ((playlistLoader == null) || !playlistLoader.isCancelled()) &&
                            ((playlistExpander == null) || !playlistExpander.isCancelled()))
                    {

                        if (playlist != null) {
                            sendPlaylistLoaded(filename, playlist);
                        } else {
                            // A null result means loadPlaylist set NOT_FOUND, STALE or
                            // ERROR_LOADING, or left LOADING; that status name goes into the
                            // broadcast.
                            sendPlaylistNotLoaded(filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                }
            }
            else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static playlist from an earlier LOAD or
                // setCurrentPlaylist; with none it goes straight to ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (playlist != null)
                {
                    playlistId = playlist.id;
                    boolean saveAfterExpanding = false;


                    // The four resource IDs default to 0 when absent, and getStringArray cannot
                    // resolve 0, so callers must supply all of them.
                    int filesResID = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResID = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");

                    // A missing file name is not the empty string, so it can still turn saving on;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.
                            getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlist.id);
                        return;

                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander takes its id and name, and below its descriptive
                            // fields, from the current playlist; the track data come only from the
                            // resource arrays.
                            playlistExpander = new com.brirenex.lguambontrbruoffln.
                                    Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistExpander != null)
                            {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] types = resources.getStringArray(typesResID);
                                playlistExpander.description = playlist.description;
                                playlistExpander.category = playlist.category;
                                playlistExpander.author = playlist.author;
                                playlistExpander.artwork = playlist.artwork;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Checked after build, so a CANCEL that arrived during addTracks discards the
                    // result.
                    if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null)
                    {
                        // The status is stored before AudioService and receivers are told, so a
                        // receiver calling getStatus sees EXPANDED. Saving happens only after that
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        sendPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }

            }
            else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
                // With no current playlist or no file name, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }

        }
    }

    /**
     * While the status is SAVING, the loader is left alone so a save in progress is not marked
     * cancelled. An expander is cancelled only if it is running or pending.
     */
    @Override
    public void onDestroy()
    {
        if (status != com.brirenex.lguambontrbruoffln.PlaylistStatus.SAVING)
        {
            if ((playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending()))
            {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();

    }

    /**
     * Keeps the field and the stored preference in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }




    /**
     * commit writes synchronously, so the status is stored before the caller's next step, such as
     * a broadcast whose receiver reads getStatus.
     */
    private void saveStatus(String settingKey, PlaylistStatus settingValue)
    {
        SharedPreferences settings = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager", MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(settingKey, settingValue.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status, so it works from any context without a running service. With no
     * STATUS key it returns UNKNOWN, and a stored name that is not a PlaylistStatus constant makes
     * valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager", MODE_PRIVATE);

        if ((settings != null) && settings.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Returns the playlist only when the load was neither cancelled nor failed and is fresh
     * enough. Every other path returns null: after setting NOT_FOUND, STALE or ERROR_LOADING, or
     * leaving LOADING when the loader was cancelled or failed without an exception.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null)
        {
            try
            {
                // The time is taken before load, so the age is measured from when the request
                // started, not from when reading ended.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                {
                    long age = now - playlistLoader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms old, age exceeds
                    // maxAge and the result is STALE. A timestamp in the future gives a negative
                    // age and is also STALE. A maxAge of 0 or less skips the test.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge)))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears about the playlist here, before onHandleIntent sends the
                    // PLAYLIST_LOADED broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            catch (FileNotFoundException fne)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader, replacing playlistLoader, and writes it under the file
     * name. Success sends PLAYLIST_SAVED; invalid input or an IOException falls through to
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null)
            {
                return;
            }
            try
            {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }




    private void sendPlaylistLoaded(String filename, com.brirenex.lguambontrbruoffln.Playlist playlist)
    {

        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Setting currentPlaylist here is what makes a loaded playlist available to EXPAND,
            // SAVE and getCurrentPlaylist.
            currentPlaylist = playlist;
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);


        }
    }

    private void sendPlaylistNotLoaded(String filename)
    {
            Intent intent = new Intent();
            intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the status name so receivers can tell NOT_FOUND, STALE and the other
            // failures apart.
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
            broadcastManager.sendBroadcast(intent);
    }







    private void sendPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);

    }

    private void sendPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;

            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(intent);

        }

    }


    /**
     * Every error broadcast carries the current status name. The file name and playlist id are
     * added only when not null: LOAD and SAVE pass a file name, EXPAND passes a playlist id.
     */
    private void sendError(String filename, String playlistID)
    {
        Intent intent = new Intent();
        intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null)
        {
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the prefix shared by the action and broadcast strings used in this class.
     */
    public static String getPackagePrefix()
    {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.";

    }

    /**
     * Builds an explicit LOAD intent for this service. A max age of 0 turns off the staleness
     * check, so any saved copy is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.brirenex.lguambontrbruoffln.Audioplayer_1594819743_b356606947.PlaylistManager.action.LOAD", null, context,
                Audioplayer_1594819743_b356606947_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    static com.brirenex.lguambontrbruoffln.Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, so they reflect the last recorded step, even one
     * recorded by a service instance that has since stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean loadingOrExpanding = false;
        com.brirenex.lguambontrbruoffln.PlaylistStatus status = getStatus(contextWrapper);
        if ((status == com.brirenex.lguambontrbruoffln.PlaylistStatus.LOADING) ||
                (status == com.brirenex.lguambontrbruoffln.PlaylistStatus.EXPANDING))
        {
            loadingOrExpanding = true;
        }
        return loadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        boolean savingOrExpanding = false;
        com.brirenex.lguambontrbruoffln.PlaylistStatus status = getStatus(contextWrapper);
        if ((status == com.brirenex.lguambontrbruoffln.PlaylistStatus.SAVING) ||
                (status == com.brirenex.lguambontrbruoffln.PlaylistStatus.EXPANDING))
        {
            savingOrExpanding = true;
        }
        return savingOrExpanding;
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (getStatus(contextWrapper) == com.brirenex.lguambontrbruoffln.PlaylistStatus.EXPANDING);
    }
}

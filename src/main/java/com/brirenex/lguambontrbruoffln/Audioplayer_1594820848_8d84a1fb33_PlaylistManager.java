/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Every step records a PlaylistStatus twice: in the
 * volatile field, and in private SharedPreferences under "STATUS", so the static helpers can read
 * progress from any context. A loaded or expanded playlist becomes the static currentPlaylist,
 * which is what EXPAND and SAVE work on, so those actions need a prior load or a
 * setCurrentPlaylist call. CANCEL is acted on in onStartCommand on the main thread, where it flags
 * the loader and expander that the worker may still be running.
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

public class Audioplayer_1594820848_8d84a1fb33_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives a single service instance while the process lives; replaced only
     * after a successful load or expand, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel work in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status; broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * send its name, and onDestroy checks it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL request and never cleared in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate, which the framework runs before any onHandleIntent, so every broadcast
     * path can use it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Builds an explicit LOAD request for the file. The max age of 0 disables the staleness check
     * in loadPlaylist, so a successfully read file is accepted however old it is, instead of
     * falling back to the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1594820848_8d84a1fb33_PlaylistManager.class);

        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Returns a playlist only on the fresh path. It returns null on cancel, failure, staleness, a
     * missing file or an I/O error. The new loader is stored in the field so that a CANCEL
     * arriving during load() can mark it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The clock is read before load(), so time spent reading the file does not count
                // toward the age.
                long timeNow = System.currentTimeMillis();
                loader.load(this, filename);

                // If the loader was cancelled or failed without throwing, neither branch runs: the
                // result stays null and the status stays LOADING as set by the caller.
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Example with the one-day default of 86,400,000 ms: a timestamp two hours old
                    // gives age 7,200,000 and counts as fresh. A timestamp later than timeNow
                    // gives a negative age and counts as stale.
                    long age = timeNow - loader.timestamp;

                    // A non-positive maximum age disables the staleness check
                    if ((maxAgeMilliSecs <= 0) || (age >= 0) && (age <= maxAgeMilliSecs))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent sets currentPlaylist and
                        // sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e)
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
     * These helpers read the persisted status rather than the field, so callers outside this
     * service instance get the last recorded step.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here because an expand request can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);

    }

    /**
     * The preferences file is named by the action prefix without its trailing dot. A missing key
     * gives UNKNOWN. Enum.valueOf would throw on a name that is not a constant, but within this
     * class only setStatus writes the key, and it uses name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);

        if ((preferences != null) && preferences.contains("STATUS"))
        {
            status = Enum.valueOf(PlaylistStatus.class, preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * This one prefix builds every action name, every broadcast name and the preferences file
     * name, so changing it renames all of them at once.
     */
    public static String getActionPrefix()
    {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594820848_8d84a1fb33.PlaylistManager.";
    }

    /**
     * These accessors are unsynchronized. The worker thread replaces the value after a load or an
     * expand.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, gives ERROR_SAVING plus an error broadcast
     * without touching disk. Otherwise the playlist is wrapped in a new loader that replaces the
     * field; onDestroy skips cancelling it while the status is SAVING. A successful save sets
     * SAVED and then broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if ((playlist == null) || (fileName == null) || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null)
            {
                try
                {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so the new status is on disk before the caller's next step
     * and a following getStatus sees it.
     */
    private void putStatus(String key, PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().length() - 1), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if (preferences != null)
        {
            editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra is the current field value, so callers set the failure status first;
     * receivers then tell cases apart such as ERROR_SAVING and CANCELLED_EXPANDING. The file name
     * and id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());

        if (fileName != null)
        {
            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the field and the persisted copy in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        putStatus("STATUS", status);
    }

    public Audioplayer_1594820848_8d84a1fb33_PlaylistManager()
    {
        // The name given to super names the worker thread.
        super(Audioplayer_1594820848_8d84a1fb33_PlaylistManager.class.getSimpleName());
    }

    /**
     * Runs on the main thread as soon as the intent arrives, unlike onHandleIntent, so CANCEL can
     * reach a loader or expander that is busy on the worker. The intent is still passed to super,
     * where the CANCEL branch of onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if ((intent != null) && (getActionPrefix() + "action.CANCEL").equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Pending or running loads are cancelled, but a loader that is saving is skipped so a save is
     * not cut short. The expander is cancelled whenever it is still running or pending.
     */
    @Override
    public void onDestroy()
    {
        if ((status != PlaylistStatus.SAVING) && (loader != null))
        {
            if (loader.isRunning() || loader.isPending())
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isRunning() || expander.isPending())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * IntentService calls this on one worker thread, one intent at a time in arrival order, so
     * these actions never overlap each other.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                // Set first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
                long maxAgeMilliSecs = intent.getLongExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); // 1 day

                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // A cancel from any source wins over a loaded playlist. The result is dropped
                    // and currentPlaylist keeps its previous value. The expander checked here may
                    // be left over from an earlier EXPAND on this instance.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast is sent, so
                                // receivers that call getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
                                broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // The status extra lets receivers tell NOT_FOUND, STALE and
                            // ERROR_LOADING apart. It stays LOADING when the loader failed without
                            // throwing.
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding builds a new playlist from the current playlist's metadata plus four
                // parallel string-array resources. With no current playlist, the request ends in
                // the ERROR_EXPANDING branch at the end.
                Playlist playlist = currentPlaylist;

                if (playlist != null)
                {
                    String playlistId = playlist.id;
                    // Each of the four resource ids is a precondition: the default 0 is not a
                    // valid resource id, so getStringArray would throw on it.
                    int filesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
                    // Saving needs both the flag and a non-empty name. A null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this point skips building and returns at once.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Resources res = getResources();

                            if (res != null)
                            {
                                // The new expander keeps the id and name and replaces the field,
                                // so a CANCEL during addTracks can reach it.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (expander != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    expander.author = playlist.author;
                                    expander.artwork = playlist.artwork;
                                    expander.description = playlist.description;
                                    expander.category = playlist.category;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Even a fully built playlist is dropped if the expander was cancelled while
                    // building.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (expandedPlaylist != null)
                        {
                            // The order is: status, then the AudioService callback, then
                            // currentPlaylist replaced before the broadcast. An optional save
                            // follows, which moves the status on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null)
                            {
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                            if (save)
                            {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action))
            {
                // SAVE always acts on currentPlaylist. For valid input, savePlaylist sets SAVING
                // again itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME"));
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }
}

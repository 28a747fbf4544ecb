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
 * An {@link IntentService} that loads, expands and saves {@link Playlist}s in the background.
 * The current status is stored in shared preferences and results are reported through local
 * broadcasts:
 *
 * <dl>
 *
 * <dt>{@link #BROADCAST_PLAYLIST_LOADED}</dt>
 * <dd> Sent when a playlist has been loaded in response to {@link #ACTION_LOAD_PLAYLIST}. It
 * carries {@link #EXTRA_FILENAME} and {@link #EXTRA_PLAYLIST_ID}. </dd>
 *
 * <dt>{@link #BROADCAST_PLAYLIST_NOT_LOADED}</dt>
 * <dd> Sent when no playlist could be loaded in response to {@link #ACTION_LOAD_PLAYLIST}, for
 * example because the file is stale or missing. It carries {@link #EXTRA_FILENAME} and
 * {@link #EXTRA_STATUS}, the name of a {@link PlaylistStatus}. </dd>
 *
 * <dt>{@link #BROADCAST_PLAYLIST_EXPANDED}</dt>
 * <dd> Sent when the current playlist has been expanded in response to
 * {@link #ACTION_EXPAND_PLAYLIST}. It carries {@link #EXTRA_PLAYLIST_ID}. </dd>
 *
 * <dt>{@link #BROADCAST_PLAYLIST_SAVED}</dt>
 * <dd> Sent when a playlist has been saved in response to {@link #ACTION_SAVE_PLAYLIST}. It
 * carries {@link #EXTRA_FILENAME}. </dd>
 *
 * <dt>{@link #BROADCAST_ERROR}</dt>
 * <dd> Sent when an action failed or was cancelled. It carries {@link #EXTRA_STATUS} and, when
 * known, {@link #EXTRA_FILENAME} and {@link #EXTRA_PLAYLIST_ID}. </dd>
 *
 * </dl>
 * @see Playlist
 *
 */
public class Audioplayer_1594823052_93ea66b295_PlaylistManager extends IntentService {

    /**
     * Actions handled by onHandleIntent; CANCEL is also acted on in onStartCommand, on the main
     * thread, before it is queued.
     */
    static final String ACTION_LOAD_PLAYLIST = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND_PLAYLIST = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE_PLAYLIST = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL_PLAYLIST = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts are sent only through the LocalBroadcastManager, so only receivers in this
     * process get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys must match exactly between the sender of an intent and its receiver.
     */
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Key under which the status name is stored; storeStatus writes it and getStatus reads it.
     */
    private static final String PLAYLIST = "STATUS";
    /**
     * Volatile because onHandleIntent writes these on the worker thread while onStartCommand and
     * onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it is shared by every instance and outlives a stopped service while the process
     * lives. A successful load or expand sets it, as does setCurrentPlaylist; EXPAND and SAVE read
     * it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1594823052_93ea66b295_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1594823052_93ea66b295_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load a playlist from a file.
     *
     * @param filename The name of the playlist file to load.
     * @return An {@link Intent} for starting this service with {@link #ACTION_LOAD_PLAYLIST}
     */
    static Intent createLoadIntent(Context context, String filename) {
        // setClass makes the intent explicit, so only this service receives it.
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST);
        intent.setClass(context, Audioplayer_1594823052_93ea66b295_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);// 0 disables the age check

        return intent;
    }

    /**
     * Attempts to load and return a {@link Playlist} from a file. Progress can be tracked by the
     * value of {@link #status}.
     *
     * @param filename     The name of the file to load as a {@link Playlist}
     * @param maxAgeMillis The maximum accepted age of the playlist file; 0 or less accepts any age.
     * @return The {@link Playlist} at the specified file, or {@code null} if unable to load or the
     * playlist file is too old
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null when the file is stale, missing or unreadable, or when the loader was
        // cancelled or failed.
        Playlist playlist = null;

        // Load the playlist
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent loading is not counted against
                // the file's age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                // If this has been cancelled or has failed, then just exit
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long receivedTime = loader.timestamp;

                    // With maxAgeMillis 86400000, a timestamp 90000000 ms old gives delta
                    // 90000000, which is STALE. A timestamp 1000 ms ahead gives delta -1000, also
                    // STALE. With maxAgeMillis 0, any delta is accepted.
                    long deltaTime = currentTime - receivedTime;

                    // Reject files older than the maximum age or dated in the future
                    if (maxAgeMillis > 0 && (deltaTime < 0 || deltaTime > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores currentPlaylist and
                        // broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }

        return playlist;
    }

    /**
     * Checks to see if a playlist is currently being loaded or expanded
     *
     * @param contextWrapper   The context from which to get the {@link android.content.SharedPreferences}
     *                         holding the stored status of the playlist.
     * @return Whether the playlist is currently loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted value, which remains after the service stops, so this reports the
        // last stored state rather than live work.
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks to see if a playlist is currently being saved or expanded
     *
     * @param contextWrapper   The context from which to get the {@link android.content.SharedPreferences}
     *                         holding the stored status of the playlist.
     * @return Whether the playlist is currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the last status stored by {@link Audioplayer_1594823052_93ea66b295_PlaylistManager}
     *
     * @return The stored status of the playlist, or {@link PlaylistStatus#UNKNOWN} if none is stored
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus responseStatus = PlaylistStatus.UNKNOWN;
        //Try to find the last stored status
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null){
            if (sharedPreferences.contains(PLAYLIST)){
                // The stored string must be the name of a PlaylistStatus constant; valueOf throws
                // IllegalArgumentException otherwise.
                responseStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return responseStatus;
    }

    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager.";
    }

    /**
     * This playlist is the source for later EXPAND and SAVE actions.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1594823052_93ea66b295_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves the given {@link Playlist} to the given file and reports the result.
     *
     * @param playlist the playlist to save
     * @param filename the file to save it to
     *
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, reports ERROR_SAVING; broadcastError
        // leaves out the filename extra when it is null.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Write the playlist
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the in-memory field and the persisted copy. broadcastError reads the field, so
     * call this before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PLAYLIST, status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        // Broadcasts the Intent to receivers in this application.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void storeStatus(String playlist, PlaylistStatus status) {
        // Persist the status so that it can be read through getStatus
        SharedPreferences sharedPreferences = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594823052_93ea66b295.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null){
                editor.putString(playlist, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows, and receivers calling getStatus see it.
                editor.commit();
            }
        }
    }

    /**
     * The first parameter is the file involved. EXTRA_STATUS is taken from the current status, so
     * setStatus must come first.
     */
    private void broadcastError(String doNotSaveToFile, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Add the file involved, if known
        if (doNotSaveToFile != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, doNotSaveToFile);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Broadcasts the Intent to receivers in this application.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks to see if the already loaded playlist is currently being expanded
     *
     * @param contextWrapper The context from which to get the {@link android.content.SharedPreferences}
     *                       holding the stored status of the playlist.
     * @return Whether the already loaded playlist is currently expanding
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Make sure we cancel any loading or expanding that might still be in process
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null
                && (playlistExpander.isPending()
                || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread of the IntentService; the loader and playlistExpander are also
     * accessed from the main thread in {@link #onStartCommand(Intent, int, int)}.
     *
     * @param intent the incoming intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The IntentService runs these one at a time, in arrival order, on a single worker thread.
        if (intent != null) {
            final String action = intent.getAction();

            // If requesting to load a playlist...
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored before any check, so isLoadingOrExpanding is true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                Intent broadcastIntent;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always sends 0, so this default applies only to intents built
                // elsewhere.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        // 24 hours in millis
                        86400000L);

                // Require a file name to have been passed in as an Extra
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Attempt to load the playlist
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // If we should be cancelled, then just return
                if (cancelled
                        || (loader != null && loader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Broadcast what the expected results are...
                if (playlist == null) {
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                    // the loader failed.
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    // Broadcasts the Intent to receivers in this application.
                    broadcastManager.sendBroadcast(broadcastIntent);
                    // Otherwise keep the loaded playlist and report it
                } else {
                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers can call getCurrentPlaylist at
                        // once.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        // Broadcasts the Intent to receivers in this application.
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            // Expanding a playlist
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is read once so the rest of this branch works on one playlist.
                Playlist sourcePlaylist = currentPlaylist;

                // If there is no playlist to expand, return an error
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = sourcePlaylist.id;

                // Get the extras for the playlist's actual info...
                final int filesId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfter = false;
                // A missing filename is null and passes this test; savePlaylist then rejects it
                // with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfter = intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                Intent broadcastIntent;

                Playlist playlist = null;

                // Cancel if so requested; it is reported here and nothing is built
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else {
                    // Attempt to unpack the resources into the current playlist
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                                sourcePlaylist.id,
                                sourcePlaylist.name);
                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesId);
                            String[] titles = res.getStringArray(titlesId);
                            String[] descriptions = res.getStringArray(descriptionsId);
                            String[] trackTypes = res.getStringArray(trackTypesId);
                            // Metadata is copied from the source so the expanded playlist keeps
                            // it.
                            playlistExpander.description = sourcePlaylist.description;
                            playlistExpander.category = sourcePlaylist.category;
                            playlistExpander.author = sourcePlaylist.author;
                            playlistExpander.artwork = sourcePlaylist.artwork;
                            // The four arrays are passed as parallel per-track data.
                            playlist = playlistExpander.addTracks(
                                    files,
                                    titles,
                                    descriptions,
                                    trackTypes
                            ).build();
                        }
                    }
                }

                // If requested to be cancelled, then do so
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Otherwise report the result
                else {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the current playlist means a later SAVE writes the
                            // expanded one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.id);

                            // Broadcasts the Intent to receivers in this application.
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Finally, save if requested
                        if (saveAfter) {
                            // Runs after the EXPANDED broadcast; the status then moves to SAVING
                            // and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }

                        // Otherwise report an error
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }

            // Request to save a playlist
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // If no playlist is current, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel requests are handled immediately instead of being queued
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                // Make sure we cancel any work that might still be in process
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service even when intents are still
                // queued; onDestroy then checks the workers again.
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent, including cancel requests.
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist loading, expanding and saving as queued background jobs and reports each outcome
 * through local broadcasts. Clients start it with LOAD, EXPAND, SAVE or CANCEL intents:
 * onHandleIntent handles the first three one at a time on the worker thread, while onStartCommand
 * catches CANCEL on the main thread and flags the live loader or expander. A successful LOAD or
 * EXPAND result is kept in the static sharedPlaylist, and a later EXPAND or SAVE works on that, so
 * both need a prior LOAD or setSharedPlaylist. Every status change is also written to shared
 * preferences, so the static helpers can read the current state from any context.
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

public class Audioplayer_1594819693_be7781a3b6_PlaylistManager extends IntentService {

    /**
     * Preferences file holding the single "STATUS" key, which saveStatus writes and loadStatus
     * reads.
     */
    private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819693_be7781a3b6.PlaylistManager";

    /**
     * Prefix for the action and broadcast names; getPackagePrefix exposes it so code outside this
     * class can build the same strings.
     */
    private static final String PACKAGE_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819693_be7781a3b6.PlaylistManager.";

    private static final String ACTION_LOAD = PACKAGE_PREFIX+"action.LOAD";

    private static final String ACTION_SAVE = PACKAGE_PREFIX+"action.SAVE";

    private static final String ACTION_EXPAND = PACKAGE_PREFIX+"action.EXPAND";

    private static final String ACTION_CANCEL = PACKAGE_PREFIX+"action.CANCEL";

    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers in this process get them, and
     * each one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX+"broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX+"broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX+"broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_ERROR = PACKAGE_PREFIX+"broadcast.ERROR";

    /**
     * Extra keys are shared by the request intents and the replies, e.g. FILENAME is read from a
     * LOAD intent and echoed back on PLAYLIST_LOADED.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";

    private static final String STATUS = EXTRA_PREFIX+"STATUS";

    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";

    /**
     * String-array resource ids read during EXPAND; the four arrays are passed together to
     * addTracks.
     */
    private static final String FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";

    private static final String TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";

    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";

    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";

    private static final String FILENAME = EXTRA_PREFIX+"FILENAME";

    private static final String PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";

    /**
     * Honoured only when the EXPAND intent also has a non-empty FILENAME.
     */
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives a single service instance in the process; EXPAND reads it as its
     * source and SAVE writes it to a file.
     */
    private static Playlist sharedPlaylist;                                         // the last playlist loaded or expanded by this service

    /**
     * Changed only through setStatus; volatile because the worker thread writes it while onDestroy
     * reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader for the current load or save; the main thread may mark it CANCELLED while the worker
     * is still using it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set by a CANCEL intent and never cleared in this instance, so any load or expand this
     * instance handles afterwards ends on its cancelled path.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;


    /**
     * Creates an Intent (associated to this class) to let the service load the playlist from a local file, without any limit on the file's age.
     * The loading is run on the service's worker thread.
     *
     * @param pContext      - context to be attached to the intent.
     * @param pFilename     - the file name to load the playlist from.
     * @return the Intent to start this service.
     */
    static Intent createLoadIntent(Context pContext, String pFilename) {

        Intent              intent = new Intent(ACTION_LOAD, null, pContext, Audioplayer_1594819693_be7781a3b6_PlaylistManager.class);
        intent.putExtra(FILENAME, pFilename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);                                 // 0: no age limit
        return intent;
    }

    // IntentService overrides.

    public Audioplayer_1594819693_be7781a3b6_PlaylistManager() { super("Audioplayer_1594819693_be7781a3b6_PlaylistManager"); }

    @Override
    public void onCreate() {

        super.onCreate();
        // Every broadcast uses this manager; onCreate runs before the first intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING) {                                      // a running save is not interrupted

            // Only a loader that is running or pending is flagged; one that has already finished
            // keeps its state.
            if (playlistLoader != null) {
                if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;   // flag for cancelling the ongoing operation
                }
            }
        }

        // The expander is cancelled whatever the status, so an expand still running here ends with
        // CANCELLED_EXPANDING.
        if (playlistExpander != null) {

            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent              broadcast;

        if (intent != null) {

            final String    action = intent.getAction();

            // LOAD: reads the playlist from FILENAME, then sends PLAYLIST_LOADED with the playlist
            // id, PLAYLIST_NOT_LOADED with the status, or ERROR when the name is missing or the
            // job was cancelled.
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String    filename = intent.getStringExtra(FILENAME);
                // Intents from createLoadIntent pass 0, so this default applies only when the
                // extra is absent.
                final long      maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);     // default: one day in ms
                Playlist        playlist = null;

                if (filename != null && !"".equals(filename)) {

                    playlist = loadPlaylist(filename, maxAge);

                    // Checked after loading because a CANCEL can arrive on the main thread while
                    // loadPlaylist runs; a cancelled result is neither stored in sharedPlaylist
                    // nor broadcast.
                    if (!cancelled &&
                            (playlistLoader == null || !playlistLoader.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled())) {

                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // sharedPlaylist changes only on this success path, so a failed load
                            // leaves the previous playlist in place for EXPAND and SAVE.
                            sharedPlaylist = playlist;
                            broadcast.putExtra(FILENAME, filename);
                            broadcast.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING from
                            // loadPlaylist. It is still LOADING when the loader reported failure
                            // without throwing.
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(STATUS, status.name());
                            broadcast.putExtra(FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // EXPAND: builds a new playlist from sharedPlaylist's id, name and metadata plus
                // tracks from four string-array resources, publishes it, and can save it
                // afterwards.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist        playlist = null,
                                targetPlaylist = sharedPlaylist;

                if (targetPlaylist != null) {

                    final String    targetPlaylistID = targetPlaylist.id;
                    // All four resource ids must be supplied; a missing extra gives 0, which
                    // getStringArray cannot resolve.
                    final int       filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int       titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int       descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int       trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String    filename = intent.getStringExtra(FILENAME);
                    boolean         saveAfterExpanding = false;

                    // Saving afterwards needs a non-empty FILENAME as well as the flag.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    }

                    if (!cancelled) {
                        if(targetPlaylist != null) {

                            final Resources resources = getResources();

                            if (resources != null) {
                                // Stored in the field so onStartCommand and onDestroy can cancel
                                // it while addTracks or build runs.
                                if ((playlistExpander = new Playlist.PlaylistExpander(targetPlaylist.id, targetPlaylist.name)) != null) {
                                    final String[]  fileNames = resources.getStringArray(filesResId);
                                    final String[]  titles = resources.getStringArray(titlesResId);
                                    final String[]  descriptions = resources.getStringArray(descriptionsResId);
                                    final String[]  trackTypes = resources.getStringArray(trackTypesResId);
                                    final Playlist.PlaylistExpander expander = playlistExpander;

                                    // Author, description, category and artwork are copied so the
                                    // expanded playlist keeps the source playlist's metadata.
                                    expander.author = targetPlaylist.author;
                                    expander.description = targetPlaylist.description;
                                    expander.category = targetPlaylist.category;
                                    expander.artwork = targetPlaylist.artwork;
                                    playlist = expander
                                            .addTracks(fileNames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, targetPlaylist.id);
                        return;
                    }

                    // A cancel during the build is reported like an up-front cancel, using the id
                    // captured before expanding.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);      // same status as when cancelled by the user
                        broadcastError(null, targetPlaylistID);
                    } else if (playlist != null) {

                        // Order: AudioService gets the playlist first, then sharedPlaylist is
                        // replaced and PLAYLIST_EXPANDED is sent, then the optional save moves the
                        // status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the expanded result.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            sharedPlaylist = playlist;
                            broadcast.putExtra(PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, targetPlaylistID);
                    }
                } else {
                    // Without a prior LOAD or setSharedPlaylist there is nothing to expand, so the
                    // error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Saves whatever sharedPlaylist holds at this moment; a null playlist or an empty
                // name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist,intent.getStringExtra(FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String    action = intent.getAction();

            // Handled here on the main thread because intents for onHandleIntent queue behind the
            // running job, and a cancel sent there would arrive only after that job had finished.
            if (ACTION_CANCEL.equals(action)) { // cancel any running operation

                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();     // stop the service
            }
        }

        // The superclass still queues the intent, so CANCEL also reaches onHandleIntent, which
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    // Helpers.

    private Playlist loadPlaylist(final String pFilename, final long pMaxAgeInMillis) {

        Playlist                playlist = null;
        long                    tDiffMillis;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {

                // Taken before load, so the time spent reading does not count toward the file's
                // age.
                final long  referenceInstantMillis = System.currentTimeMillis();

                playlistLoader.load(this, pFilename);

                // A cancelled or failed load skips the age check, leaves the status at LOADING and
                // returns null.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {   // neither cancelled nor failed

                    tDiffMillis = referenceInstantMillis -
                                            playlistLoader.timestamp;
                    // Accepted when there is no limit (pMaxAgeInMillis <= 0) or the age lies in
                    // 0..pMaxAgeInMillis. With the 86400000 default, a timestamp 3600000 ms old is
                    // FRESH, while one 90000000 ms old, or one in the future (negative age), is
                    // STALE and returns null.
                    if (pMaxAgeInMillis <= 0 || !(tDiffMillis < 0 ||
                            tDiffMillis > pMaxAgeInMillis)) {

                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException fx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist pPlaylist, final String pFilename) {

        // Only a successful save returns early; a failed precondition or an IOException falls
        // through to ERROR_SAVING and an error broadcast naming the file.
        if (pPlaylist != null && pFilename != null && !"".equals(pFilename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field, so onDestroy's SAVING guard keeps this save from being
            // flagged as cancelled.
            playlistLoader = new Playlist.PlaylistLoader(pPlaylist);
            if (playlistLoader == null) {
                return;
            }
            try {

                playlistLoader.save(this, pFilename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(pFilename);
                return;
            } catch (IOException iox) {
                iox.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pFilename, null);
    }

    /**
     * broadcastError reads the field, so callers set the status before broadcasting.
     */
    private void setStatus(PlaylistStatus pStatus) {

        status = pStatus;
        saveStatus("STATUS", status);         // save to prefs
    }

    /**
     * Returns UNKNOWN until a status has been stored; valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus loadStatus(ContextWrapper pContextWrapper) {

        PlaylistStatus  lStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = pContextWrapper.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            lStatus = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
        }
        return lStatus;
    }

    static Playlist getSharedPlaylist() {

        return sharedPlaylist;
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE work on without running a LOAD.
     */
    static void setSharedPlaylist(Playlist pPlaylist) {

        sharedPlaylist = pPlaylist;
    }

    /**
     * Static convenience method: whether the playlist is currently being expanded or not.
     *
     * @param pContextWrapper   - the current context.
     * @return  true if it is being expanded, false otherwise.
     */
    static boolean isExpanding(ContextWrapper pContextWrapper) { return loadStatus(pContextWrapper) == PlaylistStatus.EXPANDING; }

    /**
     * Static convenience method: whether the playlist is currently being loaded/expanded or not.
     *
     * @param pContextWrapper   - the current context.
     * @return  true if it is being expanded or loaded, false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper pContextWrapper) {

        // The stored status outlives the service, so this reflects the last status written, not
        // whether a job is still alive.
        PlaylistStatus status = loadStatus(pContextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static convenience method: whether the playlist is currently being saved/expanded or not.
     *
     * @param pContextWrapper   - the current context.
     * @return  true if it is being saved or expanded, false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper pContextWrapper) {

        PlaylistStatus status = loadStatus(pContextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The status parameter is the preference key, always "STATUS" when called from setStatus.
     * commit writes synchronously, so loadStatus sees the new value as soon as setStatus returns.
     */
    private void saveStatus(String status, PlaylistStatus pPlaylistStatus) {

        SharedPreferences               prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {

            final SharedPreferences.Editor  editor = prefs.edit();

            if (editor != null) {

                editor.putString(status, pPlaylistStatus.name());
                editor.commit();
            }
        }
    }

    public static String getPackagePrefix() { return PACKAGE_PREFIX; }

    /**
     * Sent only after a save completes without an IOException; it carries the filename but no
     * status.
     */
    private void broadcastPlaylistSaved(String filename) {

        Intent  broadcast = new Intent();

        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Broadcast that an error has occurred. The broadcast contains the status and the details about where it occurred: filename or playlist ID.
     *
     * @param pFileName - if any (e.g. if loading or saving went wrong)
     * @param pPlaylistID - if any (e.g. if expanding went wrong)
     */
    private void broadcastError(String pFileName, String pPlaylistID) {

        Intent  broadcast = new Intent();

        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(STATUS, status.name());
        if (pFileName != null) {
            broadcast.putExtra(FILENAME, pFileName);
        }
        if (pPlaylistID != null) {
            broadcast.putExtra(PLAYLIST_ID, pPlaylistID);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}

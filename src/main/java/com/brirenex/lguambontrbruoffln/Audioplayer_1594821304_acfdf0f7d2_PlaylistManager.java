/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * sharing one playlist through a static field. Each status change goes through setStatus, which
 * updates the instance field and commits the status name to private SharedPreferences, so the
 * static isLoading, isSaving and isExpanding checks work from any component without a service
 * instance. Outcomes go out as local broadcasts under BROADCAST_PREFIX. A load fills the shared
 * playlist, an expand builds a larger copy from four string-array resources and may save it, and a
 * save writes whatever the shared playlist holds; cancel requests are caught in onStartCommand
 * before they are queued.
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

/**
 * The worker thread handles intents in sequence, so a second request waits until the current one
 * returns; only onStartCommand runs on the main thread and can interrupt work in progress.
 */
public class Audioplayer_1594821304_acfdf0f7d2_PlaylistManager extends IntentService {

    /**
     * setStatus stores the status under this file and key by enum name, and getStatus reads the
     * same pair back, so stored values depend on the PlaylistStatus constant names staying the
     * same.
     */
    private static final String PREFS_NAME =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions are this prefix plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
     * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR; receivers must register for the full strings.
     */
    private static final String BROADCAST_PREFIX =
            "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.broadcast.";

    private static final String EXTRA_FILENAME =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    /**
     * Carries the playlist's id on loaded and expanded broadcasts and, when one is known, on error
     * broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID =
            "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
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

    /**
     * Static, so it is shared by all instances and threads; a load, a successful expand and
     * setCurrentPlaylist write it, and a SAVE request writes out whatever it holds at that moment.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read or change these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN in each new instance; only the persisted copy outlives the instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set in onCreate, so every broadcast helper depends on onCreate having run;
     * LocalBroadcastManager delivers only within this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1594821304_acfdf0f7d2_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit LOAD request; without the max-age extra, onHandleIntent would fall back
     * to a one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
            Intent intent = new Intent(ACTION_LOAD, null, context,
                    Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            // A max age of 0 accepts the file regardless of its age.
            intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
            return intent;
    }

    /**
     * Creates a new loader on each call and keeps it in the field so onStartCommand and onDestroy
     * can cancel it mid-load. It returns the playlist only when the file loads and passes the age
     * check. Otherwise it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING,
     * or left as the caller set it when the loader reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (loader != null)
        {
            try
            {
                // Open the input file described by filename.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) return p;
                // The age runs from the loader's timestamp to the time taken before loading began.
                // Example: with a limit of 86400000 and a timestamp 90000000 ms before now, the
                // age is 90000000, so the file is STALE; a timestamp later than now gives a
                // negative age, which is also STALE.
                long age = now - loader.timestamp;
                // A limit of 0 or less skips the age check entirely.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                {
                    // File is too old.
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    // It is time to actually execute loading of the file.
                    p = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // The audio service is told about the new playlist here, before onHandleIntent
                    // stores it in the static field and broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(p);
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file is reported apart from other I/O errors because
                // FileNotFoundException is caught before its superclass IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Reads only the persisted value, so it reflects the latest setStatus from any instance, and
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = wrapper.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (sp == null) return status;
        if (sp.contains(PREF_KEY_STATUS))
        {
            String value = sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string matches no
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(value);
        }

        return status;
    }

    /**
     * Returns the text shared by the start of the four action strings and BROADCAST_PREFIX;
     * changing one of them without the others makes them disagree.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594821304_acfdf0f7d2.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that later SAVE and EXPAND requests work on.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * A null playlist or a null or empty filename gets ERROR_SAVING and an error broadcast before
     * anything is written. Otherwise the playlist is wrapped in a fresh loader, also kept in the
     * field, and the result is SAVED with PLAYLIST_SAVED or ERROR_SAVING with ERROR. Only
     * IOException is caught; other exceptions propagate out of onHandleIntent.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // onDestroy checks for SAVING to leave this loader running, so the status must be set
        // before the loader field is replaced.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(p);
        if (loader == null) return;
        boolean errorSaving = false;
        try {
            loader.save(this, filename);
        } catch (IOException e) {
            errorSaving = true;
            e.printStackTrace();
        }

        if (errorSaving)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
    }

    /**
     * Call this before broadcastError, which reads the status field, so the order decides which
     * status receivers see.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add extra data, if any.
        intent.putExtra(EXTRA_FILENAME, filename);
        // Broadcast interested components within this app.
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor ed = sp.edit();
        if (ed == null) return;
        ed.putString(key, status.name());
        // commit blocks until the value is written, so a receiver reacting to the next broadcast
        // reads the new status through getStatus.
        ed.commit();
    }

    /**
     * filename and playlistId are added only when non-null, so receivers must treat both extras as
     * optional; EXTRA_STATUS is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add extra data, if any.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // Broadcast interested components within this app.
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        // EXPANDING counts as loading here and as saving in isSaving, so both return true while an
        // expand runs.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // On shutdown, a pending or running load is cancelled by setting its state directly, but a
        // loader used for saving is skipped so the save can finish; any pending or running
        // expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning()) )
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
                (expander.isPending() || expander.isRunning()) )
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action))
        {
            // LOADING is stored before validation so observers see the request as busy; an empty
            // filename then overwrites it with ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing max age defaults to 86400000 ms, which is 24 hours; createLoadIntent
            // supplies 0 instead.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else
            {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Any one of these cancel signs gives CANCELLED_LOADING, and a playlist that did
                // load is then neither stored nor broadcast as loaded.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled()))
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
                            // Broadcast result.
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Playlist has been set to status FRESH. Broadcast PLAYLIST_LOADED now:
                            currentPlaylist = playlist;
                            // Add extra data:
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            // The id lets receivers match this broadcast to getCurrentPlaylist,
                            // which already holds this playlist.
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // Broadcast interested components within this app.
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    }
                    else
                    {
                        // Notify listeners that a fresh instance of the playlist has not been
                        // successfully loaded:
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Add extra data:
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        // Broadcast interested components within this app.
                        broadcastManager.sendBroadcast(resultIntent);
                    }
                }
            }
        }
        else if (ACTION_EXPAND.equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            // No file is read: the new tracks come from four string-array resource ids in the
            // extras, and the id, name, category, author, description and artwork carry over from
            // the shared playlist.
            Playlist currentPlaylist = getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                String currentPlaylistId = currentPlaylist.id;
                // Each id defaults to 0 when absent, and all four go to getStringArray, so a
                // request must supply valid array ids.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a filename that is not empty; a missing filename still
                // passes this test and later fails in savePlaylist with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) ?
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) :
                        false;
                // A cancel seen before the build returns at once and leaves the shared playlist
                // unchanged.
                if (cancelled)
                {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                else
                {
                    if (currentPlaylist != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while addTracks or build runs.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.category = currentPlaylist.category;
                                expander.author = currentPlaylist.author;
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }
                // A cancel during the build wins over a built playlist, so a cancelled expand
                // never replaces the shared playlist.
                if (expander != null &&
                        expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
                else
                {
                    if (playlist != null)
                    {
                        // Notify listeners that the playlist has been expanded:
                        setStatus(PlaylistStatus.EXPANDED);
                        // This passes the expanded playlist. The static field is replaced only
                        // below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null)
                        {
                            // Broadcast result.
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Broadcast PLAYLIST_EXPANDED now:
                            Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.currentPlaylist = playlist;
                            // Add extra data:
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // Broadcast interested components within this app.
                            broadcastManager.sendBroadcast(resultIntent);
                        }

                        // Saves the expanded playlist held locally, after PLAYLIST_EXPANDED has
                        // gone out, so the status moves from EXPANDED to SAVING and then to SAVED
                        // or ERROR_SAVING.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            }
            else // currentPlaylist is null
            {
                // With no shared playlist there is nothing to expand, so the error carries neither
                // filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            // Marks the request busy even when the shared playlist is null, which savePlaylist
            // then reports as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Cancellation is handled in onStartCommand.
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
        {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel takes effect
            // while the worker is still busy with an earlier request.
            if (ACTION_CANCEL.equals(action))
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
                // The cancel intent is still passed to super below, which queues it, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}

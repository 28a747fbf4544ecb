/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in the volatile field and in private SharedPreferences, so the static query helpers can read
 * progress from any context without a service instance. A loaded or expanded playlist is held in
 * the static sharedPlaylist. It is set before the broadcast goes out, and EXPAND and SAVE take it
 * as their input, so they need a prior load or setSharedPlaylist call. Cancel intents are caught
 * in onStartCommand on the main thread, so they reach the running loader or expander instead of
 * waiting in the queue.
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

public class Audioplayer_1594819569_d21156d05b_PlaylistManager extends IntentService {
    /**
     * Used as the SharedPreferences file name, and every ACTION_ string begins with it.
     */
    private static final String PREFS_NAME_KEYS_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager";
    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String ACTION_BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819569_d21156d05b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read on the main thread by onDestroy, so it is volatile.
     * broadcastError and broadcastPlaylistNotLoaded send its name, so callers set it before
     * calling them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String PREF_KEY_PLAYLIST_STATUS = "STATUS";
    /**
     * One day: 24*60*60*1000 = 86,400,000 ms, used only when a load intent lacks the max-age
     * extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000;
    /**
     * Set by a cancel intent on the main thread and checked by onHandleIntent after loading and
     * before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Assigned on the worker thread by loadPlaylist and savePlaylist, and read on the main thread
     * by onStartCommand and onDestroy to cancel the job in flight.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives the service instance; EXPAND and SAVE read it, and the loaded and
     * expanded broadcasts overwrite it.
     */
    private static Playlist sharedPlaylist;

    private void writeStatus(final String key, final PlaylistStatus status) {

        SharedPreferences preferences = getSharedPreferences(PREFS_NAME_KEYS_PREFIX, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the status is stored before the broadcast that
                // usually follows, and a receiver calling readStatus sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status any instance stored, or UNKNOWN when none was written; the stored
     * string must be a PlaylistStatus name for valueOf to accept it.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME_KEYS_PREFIX, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_KEY_PLAYLIST_STATUS))
            result = PlaylistStatus.valueOf(
                    preferences.getString(PREF_KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * Keeps the field and the persisted copy in step; assigning status directly would leave the
     * static query helpers reading an old value.
     */
    private void setStatus(final PlaylistStatus status) {

        this.status = status;
        writeStatus(PREF_KEY_PLAYLIST_STATUS, status);
    }

    /**
     * This helper and the two below answer from the persisted status, so they work from any
     * context and still report the last job after the service has stopped.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1594819569_d21156d05b_PlaylistManager() {

        // IntentService gives this name to its worker thread.
        super("Audioplayer_1594819569_d21156d05b_PlaylistManager");
    }

    static void setSharedPlaylist(final Playlist playlist) {

        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {

        return sharedPlaylist;
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819569_d21156d05b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // onHandleIntent takes intents one at a time, so a cancel queued there would wait behind
        // the job it is meant to stop; it is acted on here on the main thread instead.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf leads to onDestroy, which cancels the loader or expander if it is still
            // pending or running.
            stopSelf();
        }

        // The cancel intent is still queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // A loader that is saving is spared while status is SAVING, so a save under way is not
        // marked cancelled when the service stops.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String filename = null;
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with the default age and a file stored 25 hours ago, the age of
                // 90,000,000 ms exceeds 86,400,000, so loadPlaylist sets STALE and returns null,
                // and the not-loaded broadcast carries STALE.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested before the result, so a playlist that finished
                    // loading just as a cancel arrived is still reported as cancelled. Otherwise,
                    // a null playlist reports the status loadPlaylist left: NOT_FOUND, STALE,
                    // ERROR_LOADING, or LOADING if the loader failed without throwing.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field, so the whole expansion works on one playlist even
                // if setSharedPlaylist runs meanwhile.
                final Playlist originalPlaylist = sharedPlaylist;
                String playlistId;
                Resources resources;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int trackTypesResId;
                boolean save;
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.id;
                    // Each of the four ids must name a string array resource, because
                    // getStringArray is called on all of them below; 0 is the value when an extra
                    // is absent.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then reports
                    // ERROR_SAVING.
                    save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this point skips building entirely and reports the
                    // original id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the original id and metadata, and its tracks
                            // come from the four resource arrays.
                            expander = new Playlist.PlaylistExpander(
                                    originalPlaylist.id,
                                    originalPlaylist.name);
                            if (expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = originalPlaylist.author;
                                expander.description = originalPlaylist.description;
                                expander.category = originalPlaylist.category;
                                expander.artwork = originalPlaylist.artwork;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    } else
                        playlist = null;
                    // The expander can be cancelled from the main thread while addTracks runs; a
                    // cancel takes precedence over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, and the broadcast below
                        // replaces sharedPlaylist with the same one.
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        // Saving runs after the expanded broadcast on the same thread, so the
                        // status goes from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (save)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no shared playlist there is neither a filename nor an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever sharedPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the loader finished without cancel or failure and the data is
     * young enough, setting FRESH; it otherwise returns null after setting STALE, NOT_FOUND or
     * ERROR_LOADING, or leaves the status unchanged on cancel or silent failure.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            // FileNotFoundException is caught before IOException, its superclass, so a missing
            // file is reported as NOT_FOUND.
            try {
                // The time is taken before loading, so age is measured from the moment of the
                // request.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillisecs = now - loader.timestamp;
                    // A max age of zero or less accepts any age. A negative age, where the stored
                    // timestamp is later than now, counts as stale.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader, kept in the field so a cancel intent can reach it, and
     * writes the loader to the file. A null playlist, a null or empty filename, or an IOException
     * falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here stops success from falling through to the error status below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistLoaded(
            final Playlist playlist,
            final String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so receivers that call getSharedPlaylist get this playlist.
        sharedPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(
            final String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left, so receivers can tell a missing, stale or failed
        // load apart.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sharedPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(final String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The filename and id extras are added only when non-null, so receivers must check that they
     * are present.
     */
    private void broadcastError(
            final String fileName,
            final String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Every ACTION_ constant starts with this string, so a receiver can match all of this
     * service's actions and broadcasts by prefix.
     */
    public static String getActionPrefix() {

        return PREFS_NAME_KEYS_PREFIX + '.';
    }
}

/*
 * Loads, expands and saves playlists on an IntentService worker thread, one queued intent at a
 * time, and reports each outcome by local broadcast. onHandleIntent picks the step by action:
 * loading reads a file through a PlaylistLoader and rejects it when too old, expanding rebuilds
 * the static sharedPlaylist with tracks from string-array resources, and saving writes a playlist
 * to a file. Each step records its PlaylistStatus in a volatile field and in private
 * SharedPreferences, which the static readStatus helpers read back. Cancel intents are caught in
 * onStartCommand on the main thread, which flags the loader, expander and cancelled field that the
 * worker checks.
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

public class Audioplayer_1594820058_a64718dfdd_PlaylistManager extends IntentService {
    public static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String PREF_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Last status written by setStatus; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and read by onStartCommand and onDestroy on the main thread,
     * which cancel it by setting its state.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created anew by each expand call; the main thread cancels a running expansion through this
     * reference.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and cleared nowhere in this class, so every later load or expand
     * handled by the same service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Process-wide playlist: written by the loaded and expanded broadcasts and by
     * setSharedPlaylist, and read as the input of the expand and save actions.
     */
    private static Playlist sharedPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Updates the field and the persisted copy together, so readStatus callers in other components
     * see the same value the broadcasts report.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putPreference(PREF_STATUS, status);
    }

    /**
     * commit writes synchronously, so the status is stored before any broadcast that follows; a
     * missing preferences object or editor skips the write.
     */
    private void putPreference(String key, PlaylistStatus v) {
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();
        if (editor == null) {
            return;
        }

        editor.putString(key, v.name());
        editor.commit();
    }

    /**
     * Returns the loaded playlist, or null when the load is cancelled or fails, the file is
     * missing, reading throws, or the data is stale. Cancel and failure leave the status as the
     * caller set it, LOADING in onHandleIntent; the other cases set STALE, NOT_FOUND,
     * ERROR_LOADING or FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        Playlist playlist = null;

        try {
            // The clock is read before loading, so the age is measured from the start of this
            // call.
            long loadTimeMillis = System.currentTimeMillis();
            loader.load(this, filename);

            // A cancelled or failed load yields no playlist
            if (loader.isCancelled() || loader.hasFailed()) {
                return playlist;
            }

            final long ageMillis = loadTimeMillis - loader.timestamp;
            // The check is skipped when maxAgeMillis is 0 or less. With the one-day default of
            // 86,400,000 ms and a timestamp 25 hours old, the age is 90,000,000 ms and the
            // playlist is STALE; a timestamp in the future gives a negative age and is STALE too.
            if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }

            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService receives the playlist here, before onHandleIntent sends the loaded
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);

            return playlist;

        } catch(FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Writes a playlist to pathname through a PlaylistLoader wrapping it, moving the status to
     * SAVING and then SAVED or ERROR_SAVING. A null playlist or a null or empty pathname is
     * reported as ERROR_SAVING without touching any file.
     */
    private void savePlaylist(Playlist playlist, String pathname) {
        if ((playlist == null) || (pathname == null) || ("".equals(pathname))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathname, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, pathname);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(pathname);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathname, null);
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, which tells receivers which step failed
     * and how; the filename and playlist id extras are added only when given.
     */
    private void broadcastError(String pathname, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (pathname != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, pathname);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sent only after loader.save returned without an IOException.
     */
    private void broadcastPlaylistSaved(String pathname) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, pathname);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the prefix shared by every ACTION_ and BROADCAST_ constant here; ACTION_LOAD, for
     * instance, is this prefix followed by action.LOAD.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594820058_a64718dfdd.PlaylistManager.";
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so an old file still loads.
     */
    static Intent createLoadIntent(Context context, String file) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820058_a64718dfdd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Lets other code supply the playlist that the expand and save actions work on.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Returns UNKNOWN when nothing was stored; a stored string naming no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if ((pref != null) && pref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These predicates go by the persisted status, so they answer without a running service
     * instance and report whatever setStatus last wrote.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audioplayer_1594820058_a64718dfdd_PlaylistManager() {
        super("Audioplayer_1594820058_a64718dfdd_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager; onCreate runs before any intent is handled, so
        // it is set in time.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so isLoadingOrExpanding answers true while the file is read.
            setStatus(PlaylistStatus.LOADING);

            final String pathname = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the maximum age is 24 * 3600 * 1000 = 86,400,000 ms, one
            // day.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);

            // Without a filename there is nothing to load
            if ((pathname == null) || ("".equals(pathname))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(pathname, null);
                return;
            }

            final Playlist playlist = loadPlaylist(pathname, maxAgeMillis);

            // Loading or expanding was cancelled meanwhile
            if ((cancelled) || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(pathname, null);
                return;
            }

            // A null playlist means STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the loader
            // failed; the not-loaded broadcast carries that status so receivers can tell them
            // apart.
            if (playlist != null) {
                broadcastPlaylistLoaded(pathname, playlist);
            } else {
                broadcastPlaylistNotLoaded(pathname);
            }

            return;

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion builds on the playlist last shared; with none there is nothing to expand.
            final Playlist oldPlaylist = sharedPlaylist;
            if (oldPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is kept so the cancellation and error broadcasts below can name the playlist
            // even when no new one exists.
            final String playlistId = oldPlaylist.id;

            // Ids of the four string arrays read in expand; absent extras read as 0.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String pathname = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs a true flag and a non-empty filename; a null filename with the flag set
            // still reaches savePlaylist, which then reports ERROR_SAVING.
            final boolean save = ("".equals(pathname)) ? false :
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            final Playlist expandedPlaylist;
            // A cancel that arrived before this point skips the expansion entirely.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylist.id);
                return;
            } else {
                expandedPlaylist = expand(oldPlaylist, filesResId, titlesResId, descrsResId, typesResId);
            }

            // The expander may be cancelled from the main thread while expand runs; its result is
            // then discarded.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            setStatus(PlaylistStatus.EXPANDED);

            // AudioService gets the expanded playlist. It also goes out through sharedPlaylist and
            // the broadcast.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null) {
                broadcastPlaylistExpanded(expandedPlaylist);
            }

            // Saving follows the expanded broadcast, so receivers learn of the new playlist before
            // the save result.
            if (save) {
                savePlaylist(expandedPlaylist, pathname);
            }

            return;

        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever sharedPlaylist holds right now, from the last load, expansion or
            // setSharedPlaylist call.
            setStatus(PlaylistStatus.SAVING);
            final String pathname = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(sharedPlaylist, pathname);

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }

        return;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to destroy the service, which leads to onDestroy
                // cancelling anything still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save in progress goes on; a
        // pending or running load is cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Builds a playlist with the old one's id, name, description, category, author and artwork,
     * plus tracks from four string-array resources handed to addTracks in one call. Returns null
     * when getResources gives none, otherwise whatever build returns.
     */
    private Playlist expand(Playlist playlist, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        final Resources resources = getResources();
        if (resources == null) {
            return null;
        }

        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
        if (expander == null) {
            return null;
        }

        final String[] files = resources.getStringArray(filesResId);
        final String[] titles = resources.getStringArray(titlesResId);
        final String[] descriptions = resources.getStringArray(descriptionsResId);
        final String[] trackTypes = resources.getStringArray(trackTypesResId);

        expander.description = playlist.description;
        expander.category = playlist.category;
        expander.author = playlist.author;
        expander.artwork = playlist.artwork;

        return expander.addTracks(files, titles, descriptions, trackTypes).build();
    }

    private void broadcastPlaylistLoaded(String pathname, Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // sharedPlaylist is set before sending, so receivers can fetch the playlist with
        // getSharedPlaylist; only its id travels in the intent.
        sharedPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_FILENAME, pathname);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(String pathname) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Besides the filename, the status tells receivers why nothing was loaded.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, pathname);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // As with the loaded broadcast, the expanded playlist replaces sharedPlaylist before
        // receivers are told its id.
        sharedPlaylist = playlist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(broadcastIntent);
    }
}

/*
 * Runs playlist load, expand, save and cancel requests as an IntentService. Load, expand and save
 * intents are handled one at a time on the worker thread in onHandleIntent, while a cancel intent
 * is acted on at once in onStartCommand by flagging the running loader or expander. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll it through the static readStatus helpers. The last loaded or expanded
 * playlist is kept in the static currentPlaylist, which expand and save use as their source.
 * Results go out as local broadcasts carrying the filename, the playlist id or the status name.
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

public class Audioplayer_1594819910_015eec7184_PlaylistManager extends IntentService {
    private static final String APP_PACKAGE = "com.brirenex.lguambontrbruoffln";
    /**
     * Prefix shared by the incoming actions and, through BCAST_SEND_ACTION_BASE, by the outgoing
     * broadcast actions; getActionPrefix exposes it so receivers can build matching filters.
     */
    private static final String ACTION_BASE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819910_015eec7184.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String EXTRA_FILENAME = APP_PACKAGE + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = APP_PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Used only when a load intent has no EXTRA_MAX_AGE: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DFL_EXPIRY_AGE = 1 * 24 * 60 * 60 * 1000L;    // 1 дня (в миллисекундах)

    private static final String BCAST_SEND_ACTION_BASE = ACTION_BASE + "broadcast.";
    private static final String BCAST_PLAYLIST_LOADED = BCAST_SEND_ACTION_BASE + "PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_SEND_ACTION_BASE + "PLAYLIST_NOT_LOADED";
    private static final String EXTRA_STATUS = APP_PACKAGE + ".PlaylistManager.extra.STATUS";
    private static final String BCAST_ERROR = BCAST_SEND_ACTION_BASE + "ERROR";
    private static final String EXTRA_PLAYLIST_ID = APP_PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread to cancel it; savePlaylist also replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * broadcastError and the NOT_LOADED broadcast read this field, so setStatus must run before
     * they send.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    
    public Audioplayer_1594819910_015eec7184_PlaylistManager() {
        super("Audioplayer_1594819910_015eec7184_PlaylistManager");
    }
    
    public static String getActionPrefix() {
        return ACTION_BASE;
    }
    
    /**
     * @return загруженный плейлист или null, если файл устарел, не найден, не прочитан или загрузка отменена.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;
        try {
            Playlist playlist = null;
            // Taken before load() so that the time spent loading does not count toward the file's
            // age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // Returns without setting a status, so the status stays at LOADING as set by
            // onHandleIntent.
            if (loader.isCancelled() || loader.hasFailed())
                return null;
            long ageMillis = now - loader.timestamp;
            // The check runs only when maxAgeMillis > 0, so the 0 sent by createLoadIntent
            // disables it; e.g. with 86,400,000 and a timestamp 90,000,000 ms old the result is
            // STALE, and a timestamp later than now (negative age) is STALE too.
            if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told here, before onHandleIntent stores currentPlaylist and sends
            // PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }
    
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand and read by the worker, hence volatile like
     * expander.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a single service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Status is kept in this preferences file under SP_KEY_STATUS as the enum's name().
     */
    private static final String SP_FILENAME = APP_PACKAGE + ".Audioplayer_1594819910_015eec7184.PlaylistManager";
    private static final String SP_KEY_STATUS = "STATUS";
    
    /** Читает статус из SharedPreferences в заданном контексте.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when the key has never been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SP_FILENAME, MODE_PRIVATE);
        if ((sp != null) && sp.contains(SP_KEY_STATUS)) {
            String statusStr = sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * @return true, если чтение статуса выполняется успешно и он равен EXPANDING - плейлист расширяется в данный момент.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @return true, если чтение статуса выполняется успешно и он равен LOADING или EXPANDING — т.е. текущий плейлист загружается или расширяется в данный момент.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * True while the current playlist is being saved or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SP_KEY_STATUS, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(SP_FILENAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null) {
                spEditor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                spEditor.commit();
            }
        }
    }
    
    /**
     * Announces a finished save with the filename it was written to.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Always carries the current status name; filename and playlist id are added only when not
     * null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private static final String BCAST_PLAYLIST_SAVED = BCAST_SEND_ACTION_BASE + "PLAYLIST_SAVED";
    private static final String BCAST_PLAYLIST_EXPANDED = BCAST_SEND_ACTION_BASE + "PLAYLIST_EXPANDED";
    
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Explicit intent aimed at this service; the max age of 0 makes loadPlaylist skip the
     * staleness check.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819910_015eec7184_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        // A null playlist or a null or empty filename skips the save and falls through to
        // ERROR_SAVING plus an error broadcast, as does an IOException.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onHandleIntent call, which uses it for every broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While SAVING, the loader is not flagged as cancelled, so a save still running is not cut
        // short by destruction; the expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isRunning() || loader.isPending()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // Осторожно завершаем длительный цикл
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Absent extra means the one-day default; createLoadIntent always sends 0.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DFL_EXPIRY_AGE);
            boolean broadcastSucces = false;

            if ((filename != null) && !"".equals(filename)) {
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                // even if a playlist came back.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastSucces = playlist != null;
                    if (broadcastSucces) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so receivers calling getCurrentPlaylist already
                        // see the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent entent = new Intent();
                    entent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                    entent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                    // or LOADING when the loader reported failure without an exception.
                    entent.putExtra(EXTRA_STATUS, status.name());
                    entent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(entent);
                }
            } else {
                // Reached for a null or empty filename.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            String playlistId = null;
            // Expansion starts from currentPlaylist; if nothing is loaded it ends with
            // ERROR_EXPANDING and an error broadcast with no filename or id.
            Playlist srcPlaylist = currentPlaylist;
            if (srcPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = srcPlaylist.id;
            // Each resource id defaults to 0 when its extra is absent.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Requires the flag and a non-empty filename; a null filename passes this test, and
            // savePlaylist then reports ERROR_SAVING.
            boolean save = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, srcPlaylist.id);
                return;
            } else if (srcPlaylist != null) {
                Resources r = getResources();
                if (r != null) {
                    // The new playlist keeps the source's id, name, author, description, category
                    // and artwork, and is built from the tracks in the four string arrays.
                    expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
                    if (expander != null) {
                        String[] files, titles, descriptions, trackTypes;
                        files = r.getStringArray(filesResId);
                        titles = r.getStringArray(titlesResId);
                        descriptions = r.getStringArray(descriptionsResId);
                        trackTypes = r.getStringArray(trackTypesResId);
                        expander.author = srcPlaylist.author;
                        expander.description = srcPlaylist.description;
                        expander.category = srcPlaylist.category;
                        expander.artwork = srcPlaylist.artwork;
                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
    
            // Checked before the result, so a cancel during addTracks or build wins over a built
            // playlist.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist, which also becomes
                // currentPlaylist below.
                AudioService.onPlaylistExpanded(playlist);
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Runs after the EXPANDED broadcast; savePlaylist then moves the status to SAVING
                // and on to SAVED or ERROR_SAVING.
                if (save)
                    savePlaylist(playlist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; if it is null, the result is ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Отмена обрабатывается в onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here on the main thread as soon as the intent arrives instead of waiting in
            // the queue behind the job it must stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        
        // The cancel intent is still queued by super; onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

}

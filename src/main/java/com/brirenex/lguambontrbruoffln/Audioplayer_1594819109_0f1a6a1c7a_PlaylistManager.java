/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time. Each step records a PlaylistStatus in a volatile field and in a private
 * SharedPreferences file, so the static query methods can read progress from outside the service.
 * Results go out as local broadcasts that carry the status name, file name or playlist id. A
 * successful load or expansion replaces the static current playlist, which the expand and save
 * actions then read. A cancel intent is handled early in onStartCommand: it sets flags on the
 * shared loader and expander, and the worker checks those flags after each long step.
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

public class Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager extends IntentService {
    /**
     * The trailing dot matters: the preferences file name is this prefix with its last character
     * cut off. Each action and broadcast string is this prefix followed by "action." or
     * "broadcast.". The extras use a shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.";
    private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.action.SAVE";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819109_0f1a6a1c7a.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private LocalBroadcastManager localBroadcastManager;
    private static final String STATUS = "STATUS";
    /**
     * Written by the worker thread and read by onDestroy on the main thread, hence volatile. It
     * always matches the last value persisted by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only in onStartCommand and never cleared. Once it is true, any later load or expand
     * handled by the same instance reports a cancel.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent loader so a cancel can reach it mid-load. savePlaylist also replaces
     * it with a loader wrapping the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it is shared by every instance and by callers through the accessors. The loaded
     * and expanded broadcasts replace it just before sending.
     */
    private static Playlist currentPlaylist;

    /**
     * Reads the persisted status from the same file that putStatus writes. A missing key gives
     * UNKNOWN. valueOf throws IllegalArgumentException for a stored string that is not a constant
     * name, but putStatus only stores name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
        if((sharedPreferences != null) && sharedPreferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        } else {
            status = PlaylistStatus.UNKNOWN;
        }
        return status;
    }

    /**
     * True only for LOADING or EXPANDING. Any other stored status, including UNKNOWN when nothing
     * was saved yet, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean ret;
        PlaylistStatus status = getStatus(contextWrapper);
        if((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here because an expand can end in a save when saveAfterExpanding holds.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean ret;
        PlaylistStatus status = getStatus(contextWrapper);
        if((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds an explicit intent for this service. Putting 0 as the max age turns off the staleness
     * check in loadPlaylist. The one-day default applies only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager() {
        super(Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // local broadcast manager to use when sending broadcasts
        // from within this service to notify listeners within the app
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the IntentService worker thread, so load, expand and save never overlap. A cancel
     * only takes effect through the volatile flags set from the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked. Readers therefore see LOADING
                // briefly even when the name turns out to be invalid.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty name skips loading and reports ERROR_LOADING. In that case the
                // error broadcast may carry no file name.
                if((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked after loading, whatever the result. The expander is
                    // checked too, and it is never cleared, so a cancelled expand earlier in this
                    // instance also marks a later load as cancelled.
                    if(cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        // cancel has been called
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist covers STALE, NOT_FOUND and ERROR_LOADING. It also
                        // covers a failed load, which leaves the status at LOADING. Receivers tell
                        // these apart by the status name in the broadcast.
                        if(playlist != null) {
                            broadcastPlaylistLoaded(playlist, filename);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // This local copy shadows the static field. The expansion below builds on this
                // snapshot.
                Playlist currentPlaylist = getCurrentPlaylist();
                String currentPlaylistId = null;
                if(currentPlaylist != null) {
                    currentPlaylistId = currentPlaylist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A missing id defaults to 0, so callers must supply all four string-array ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null name passes this test because "".equals(null) is false. savePlaylist then
                // rejects the null name and reports ERROR_SAVING.
                final boolean saveAfterExpanding = (("".equals(filename) == false) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                // currentPlaylist is known to be non-null here, because the null case returned
                // above. The else-if branch is therefore always taken when the flag is clear.
                if(cancelled) {
                    // cancel has been called
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if(currentPlaylist != null) {
                    Resources resources = getResources();
                    if(resources != null) {
                        // Stored in the field before the long build so onStartCommand or onDestroy
                        // can cancel it. Description, author, category and artwork are copied over
                        // from the current playlist.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if(expander != null) {
                            final String[] audioFiles = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = currentPlaylist.description;
                            expander.author = currentPlaylist.author;
                            expander.category = currentPlaylist.category;
                            expander.artwork = currentPlaylist.artwork;
                            // The four arrays are passed in matching order. The builder returns
                            // the expanded playlist.
                            Playlist expandedPlaylist = expander.addTracks(audioFiles, titles, descriptions, trackTypes).build();
                            playlist = expandedPlaylist;
                        }
                    }
                }
                // Checked after the build, so a cancel during addTracks or build discards the
                // result.
                if((expander != null) && expander.isCancelled()){
                    // cancel has been called
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else {
                    if(playlist != null) {
                        // Order: set the status, notify AudioService, then broadcast, which also
                        // replaces the static current playlist. The optional save runs last and
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // notify the audio service about the expansion of the current playlist
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            } else if(ACTION_SAVE.equals(action)) {
                // Saves the static current playlist. savePlaylist sets SAVING again and reports
                // ERROR_SAVING if that playlist or the name is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
                // no need to do anything here as the cancelled flag has already been set in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a busy worker at
     * once. The cancel intent is still passed to super and later lands in the empty branch of
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if((intent != null) && ACTION_CANCEL.equals((intent.getAction()))) {
            // process this event now in order to signal the worker thread to stop
            cancelled = true;
            if(loader != null) {
                // The loader is cancelled by writing its state directly. The expander is cancelled
                // through its own method.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // do not cancel saves
        if( status != PlaylistStatus.SAVING && (loader != null) && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    public static String getActionPrefix() {
        return Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * Sets the static current playlist before sending, so receivers that call getCurrentPlaylist
     * get this playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status at send time, such as STALE or NOT_FOUND, tells receivers why nothing was
        // loaded.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The status name is read when the broadcast is sent. Null file name or playlist id extras are
     * left out instead of being sent empty.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so getStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The age is now minus the loader's timestamp. With a max age of 86400000 and data stamped two
     * days ago, the age is 172800000, which is too old, so the result is STALE and null. A
     * negative age, from a timestamp in the future, is also stale. A max age of 0 accepts any age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if(loader == null) {
            return null;
        }
        try {
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // When the loader is cancelled or has failed, no status is set here, so it stays
            // LOADING and null is returned.
            if(!loader.isCancelled() && !loader.hasFailed()) {
                long loadDuration = (now - loader.timestamp);
                if((maxAgeMillisecs > 0) && ((loadDuration < 0) || (loadDuration > maxAgeMillisecs))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // hand the loaded playlist to the audio service
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // Must come before the IOException catch, because FileNotFoundException is a subclass
            // and would otherwise be caught there.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Success returns early. A null playlist, a null or empty name, or an IOException all fall
     * through to ERROR_SAVING and an error broadcast. The new loader wraps the playlist, so
     * onDestroy sees it while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
}

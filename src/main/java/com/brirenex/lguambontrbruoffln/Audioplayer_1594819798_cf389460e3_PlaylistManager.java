/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * dispatched by intent action in onHandleIntent. Each stage is recorded through setStatus both in
 * a volatile field and in private SharedPreferences, so the static getStatus, isExpanding,
 * isBusyLoading and isWorking helpers can read it from any context. Outcomes are announced as
 * local broadcasts. Expand and save work on the static currentPlaylist, which loaded and expanded
 * results replace. A cancel request is handled on the main thread in onStartCommand: it sets a
 * flag and marks the loader and expander that the worker thread is using as cancelled.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1594819798_cf389460e3_PlaylistManager extends IntentService {

    /**
     * Shared prefix of every request action and every broadcast action; other classes can read it
     * through getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819798_cf389460e3.PlaylistManager.";

    /**
     * Name of the private SharedPreferences file that holds the persisted status.
     */
    private static final String SHARED_PREFS_KEY = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819798_cf389460e3.PlaylistManager";

    /**
     * Key under which putStatus stores the PlaylistStatus constant's name.
     */
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Load is the only action this class builds an intent for, through createLoadIntent.
     */
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * Cancel takes effect in onStartCommand; onHandleIntent does nothing for it.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * When this extra is absent, onHandleIntent uses one day (86400000 ms); a value of zero or
     * less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of four string arrays used by expand; each defaults to 0 when the extra is
     * missing.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries the status name in error and not-loaded broadcasts.
     */
    static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

    // Broadcast actions and extras
    private static final String BCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * Sent with the filename and the loaded playlist's id.
     */
    private static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX
            + "PLAYLIST_LOADED";
    /**
     * Sent with the status and the filename when loading returns no playlist without being
     * cancelled.
     */
    private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX
            + "PLAYLIST_NOT_LOADED";
    /**
     * Sent with the filename after a successful save.
     */
    static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX
            + "PLAYLIST_SAVED";
    /**
     * Sent with the expanded playlist's id.
     */
    private static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX
            + "PLAYLIST_EXPANDED";
    /**
     * Sent with the current status, plus the filename and playlist id when they are known.
     */
    private static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";

    /**
     * Static, so it outlives a single service instance and is shared with other classes through
     * getCurrentPlaylist and setCurrentPlaylist; broadcastLoaded and broadcastExpanded overwrite
     * it.
     */
    private static Playlist currentPlaylist;

    // local broadcast manager for the status broadcasts
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the status; the static readers use the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Only a cancel request in onStartCommand sets it, and no code here sets it back, so it stays
     * true for the rest of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Creates an intent that makes this service load the playlist with the
     * specified filename
     *
     * @param context
     *            the context in which the service will run
     * @param filename
     *            the filename containing the playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent addressed to this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1594819798_cf389460e3_PlaylistManager.class);
        // The zero max age below makes loadPlaylist skip its age test (maxAge > 0 is false), so a
        // saved copy is accepted whatever its timestamp.
        intent.putExtra(EXTRA_FILENAME, filename);
        // ensure playlist is always loaded afresh
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * If playlist saved under this filename is younger than maxAge milliseconds
     * (or maxAge is not positive), return it, else return null
     *
     * @param filename
     *            the filename containing the playlist
     * @param maxAge
     *            the maximum age in milliseconds
     * @return the loaded playlist or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field so a cancel arriving during load can mark this loader cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            // FileNotFoundException is caught before IOException because it is a subclass of it.
            try {
                // Taken before the load, so the age is measured from the time of the request.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                // A cancelled or failed load leaves the playlist null and does not change the
                // status here, so it stays LOADING as set by onHandleIntent.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // is the saved playlist too old?
                    long age = now - loader.timestamp;
                    // Example: maxAge 86400000 and a copy saved two days ago gives an age of
                    // 172800000, which is more than maxAge, so the result is STALE. A negative age
                    // (timestamp after now) is also treated as stale.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // too old: loading not attempted
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // load playlist
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnf) {
                // not saved?
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Other I/O failures end as ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on every path except a fresh, successful load.
        return playlist;
    }

    /**
     * Reads the persisted status, so it works without a running service; returns UNKNOWN when
     * nothing has been stored. The stored string comes from putStatus, which writes an enum
     * constant's name for valueOf to parse.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the playlist that later save and expand requests will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. Moves the status to SAVING, then to
     * SAVED with a saved broadcast, or to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping the playlist to save; onDestroy leaves
            // the loader alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Invalid arguments and an IOException both lead here; the error broadcast includes the
        // filename only when it is non-null.
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * @param status
     *            the status to set
     */
    private void setStatus(PlaylistStatus status) {
        // The field is written first, so broadcasts built right after this call carry the new
        // status.
        this.status = status;
        // commit writes synchronously, so getStatus sees the new value as soon as this returns.
        putStatus(PREFS_STATUS_KEY, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The first parameter is the preference key, not a status; PREFS_STATUS_KEY is the only key
     * passed to it.
     */
    private void putStatus(String status, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_KEY,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(status, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field at the time of the call, so callers set the error status before
        // calling this.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * @return the currentPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as busy loading as well as LOADING.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while the persisted status is SAVING or EXPANDING.
     */
    static boolean isWorking(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // local service so brodacast manger prevents intents from outside
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    public Audioplayer_1594819798_cf389460e3_PlaylistManager() {
        // The string names the IntentService worker thread.
        super("Audioplayer_1594819798_cf389460e3_PlaylistManager");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread even while onHandleIntent is busy on the worker,
        // so cancelling here takes effect at once instead of after queued work.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
				expander.cancel();
            }

			// Requests that the service stop, which leads to onDestroy.
			stopSelf();
        }
        // The cancel intent still goes to the IntentService queue, where onHandleIntent ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A loader used for saving is not cancelled, so a save in progress can finish; a loader or
        // expander that is still running or pending is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so even an invalid request first shows
                // LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty filename skips loading and ends as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after the load returns: the flag, a cancelled loader or a cancelled
                    // expander each turn the result into CANCELLED_LOADING with an error
                    // broadcast.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // send broadcast that playlist is loaded
                            broadcastLoaded(filename, playlist);
                        } else {
                            // send broadcast that playlist wasn't loaded
                            Intent broadcastNotLoadedIntent = new Intent();
                            broadcastNotLoadedIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
							broadcastNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded, for example STALE
                            // or NOT_FOUND.
                            broadcastNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastNotLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // filename error
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                // Copies the static field into a local so the whole expansion works on one
                // playlist.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    // nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String sourcePlaylistId = sourcePlaylist.id;
                final int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test too; savePlaylist then rejects it and reports
                // ERROR_SAVING.
                final boolean save = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                        false);

                // A cancel that arrives before this point stops the expansion before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Kept in the field so onStartCommand or onDestroy can cancel it during
                        // addTracks and build.
                        expander = new Playlist.PlaylistExpander(
                                sourcePlaylist.id,
                                sourcePlaylist.name
                        );
                        if (expander != null) {
                            // The four arrays are passed to addTracks together; the source
                            // playlist's author, description, category and artwork are copied onto
                            // the new playlist.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.author = sourcePlaylist.author;
                            expander.description = sourcePlaylist.description;
                            expander.category = sourcePlaylist.category;
                            expander.artwork = sourcePlaylist.artwork;
                            expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation wins even when build returned a playlist; that result is thrown
                // away.
                if (expander != null && expander.isCancelled()) {
                    // cancel has priority
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                    // just exit
                    return;
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before broadcastExpanded makes it
					// the current playlist.
					AudioService.onPlaylistExpanded(expanded);
                    broadcastExpanded(expanded);
                    if (save) {
                        // Saving moves the status on from EXPANDED to SAVING and then SAVED or
                        // ERROR_SAVING, with its own broadcast.
                        savePlaylist(expanded, filename);
                    }
                } else {
					// Reached when getResources returned null or build produced no playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId);
				}
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist; the intent supplies only the filename.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // actual cancelling is done by onStartCommand so it's ready be done in the UI thread
                // for immediate effect
            }
        }

    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            // send broadcast that playlist is loaded
            Intent broadcast = new Intent();
            broadcast.setAction(BCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            // send broadcast that tracks were added
            Intent broadcast = new Intent();
            broadcast.setAction(BCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the expanded
            // playlist.
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

}

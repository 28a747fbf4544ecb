/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome through in-process local broadcasts. Callers start it with action intents, and
 * createLoadIntent builds the load one. onHandleIntent dispatches each queued intent by action.
 * onStartCommand handles cancel at once on the main thread, setting a volatile flag and cancelling
 * the current loader or expander so the running work can see it. A successful load or expand
 * stores its result in the static currentPlaylist, which expand and save then read, so a load or
 * setCurrentPlaylist must come first. Each status change goes through setStatus, which also
 * persists it so that static helpers can read it from other components.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1594821648_407645bf6a_PlaylistManager extends IntentService {
	/**
	 * Loader for the latest load or save. It is volatile because onStartCommand and onDestroy read
	 * and cancel it on the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Last status set. Error and not-loaded broadcasts send its name, and onDestroy checks it
	 * before cancelling the loader.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Set by a cancel intent. Nothing in this class clears it, so it stays true for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Private preferences file in which setStatus persists the status under STATUS_KEY.
	 */
	private static final String PREFERENCES_KEY = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821648_407645bf6a.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Prefix shared by every action and broadcast name. getActionPrefix exposes it so receivers
	 * can match the broadcasts.
	 */
	private static final String BASE_ACTION =
			"com.brirenex.lguambontrbruoffln.Audioplayer_1594821648_407645bf6a.PlaylistManager.";
	private static final String LOAD_ACTION =
			BASE_ACTION + "action.LOAD";
	private static final String SAVE_ACTION =
			BASE_ACTION + "action.SAVE";
	private static final String CANCEL_ACTION =
			BASE_ACTION + "action.CANCEL";
	private static final String EXPAND_ACTION =
			BASE_ACTION + "action.EXPAND";
	private static final String PLAYLIST_LOADED_BROADCAST =
			BASE_ACTION + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST =
			BASE_ACTION + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED_BROADCAST =
			BASE_ACTION + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_BROADCAST =
			BASE_ACTION + "broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR_BROADCAST =
			BASE_ACTION + "broadcast.ERROR";
	private static final String FILENAME_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String MAX_AGE_MILLISECS_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String FILES_RES_ID_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String DEFAULT_TRACK_TYPES_RES_ID_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PLAYLIST_ID_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS_EXTRA =
			"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

	/**
	 * Static, so it outlives service instances. It is replaced only after a successful load or
	 * expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Create a load Intent.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent loadIntent = new Intent(
				LOAD_ACTION,
				null,
				context,
				Audioplayer_1594821648_407645bf6a_PlaylistManager.class);
		loadIntent.putExtra(FILENAME_EXTRA, fileName);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
		// accepted.
		loadIntent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return loadIntent;
	}

	/**
	 * Constructor.
	 */
	public Audioplayer_1594821648_407645bf6a_PlaylistManager() {
		super("Audioplayer_1594821648_407645bf6a_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every result and error is sent through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				// LOADING is persisted before any check runs, so isLoadingOrExpanding reports true
				// for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(FILENAME_EXTRA);
				// The default of 86400000 ms (24 hours) applies only when the extra is absent.
				long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
				// A null or empty name ends as ERROR_LOADING. In the null case the error broadcast
				// carries no file name.
				if (fileName == null | "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
				// Checked after the load returns, so a cancel that arrives mid-load discards the
				// result. An expander still cancelled from an earlier expand also counts.
				if (cancelled ||
						((loader != null) && loader.isCancelled()) ||
						((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// Null means the playlist was stale, not found, failed or hit an I/O error. The
				// status left by loadPlaylist is sent so receivers can tell which, and
				// currentPlaylist stays unchanged.
				if (playlist == null) {
					Intent intent2 = new Intent();
					intent2.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra(STATUS_EXTRA, status.name());
					intent2.putExtra(FILENAME_EXTRA, fileName);
					localBroadcastManager.sendBroadcast(intent2);
					return;
				}
				if (playlist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(PLAYLIST_LOADED_BROADCAST);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before broadcasting, so receivers that call getCurrentPlaylist see
					// the new playlist.
					currentPlaylist = playlist;
					intent2.putExtra(FILENAME_EXTRA, fileName);
					intent2.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					localBroadcastManager.sendBroadcast(intent2);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the static field once, so the rest of the expand works on one playlist
				// even if setCurrentPlaylist replaces it meanwhile.
				Playlist currentPlaylist_ = currentPlaylist;
				if (currentPlaylist_ == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String currentPlaylistId = currentPlaylist_.id;
				// Each missing resource-id extra reads as 0.
				final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				final int trackTypesResId = intent.getIntExtra(DEFAULT_TRACK_TYPES_RES_ID_EXTRA, 0);
				final String fileName = intent.getStringExtra(FILENAME_EXTRA);
				// An empty file name turns off save-after-expand. A null name keeps the flag, and
				// savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveIt = ("".equals(fileName) ?
											false :
											intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));
				Playlist playlist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist_.id);
					return;
				} else if (currentPlaylist_ != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// Stored in the field so a cancel can reach it while addTracks and build
						// run. The metadata copied below keeps the current playlist's author,
						// description, category and artwork.
						expander = new Playlist.PlaylistExpander(currentPlaylist_.id, currentPlaylist_.name);
						if (expander != null) {
							final String[] fileArray = resources.getStringArray(filesResId);
							final String[] titlesArray = resources.getStringArray(titlesResId);
							final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
							final String[] defaultTrackTypeArray = resources.getStringArray(trackTypesResId);
							expander.author = currentPlaylist_.author;
							expander.description = currentPlaylist_.description;
							expander.category = currentPlaylist_.category;
							expander.artwork = currentPlaylist_.artwork;
							playlist = expander
								.addTracks(fileArray, titlesArray, descriptionsArray, defaultTrackTypeArray)
								.build();
						}
					}
				}
				// A cancel during expansion discards the built playlist, even though it is not
				// null.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
					return;
				}
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told of the expanded playlist before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					Intent intent2 = new Intent();
					intent2.setAction(PLAYLIST_EXPANDED_BROADCAST);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before broadcasting, as in the load path.
					currentPlaylist = playlist;
					intent2.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					localBroadcastManager.sendBroadcast(intent2);
				}
				// The save runs after the expanded broadcast on the same worker thread, so a save
				// failure arrives as a separate, later error broadcast.
				if (saveIt) {
					savePlaylist(playlist, fileName);
				}
			} else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds when this intent is handled. A null
				// playlist or file name gives ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Handles the cancel action immediately, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so cancel takes effect while the
		// worker is busy. The cancel intent is still passed to super and queued, where
		// onHandleIntent ignores it.
		if (intent != null) {
			String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without a start id asks the service to stop even with intents still
				// queued. onDestroy then also cancels any pending or running work.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only for a successful, fresh load and returns null otherwise. Example:
	 * with maxAge 86400000 and a timestamp two days old, age is 172800000, which exceeds maxAge,
	 * so the status becomes STALE. A negative age, meaning a timestamp later than now, is also
	 * stale.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		// Each call replaces the loader field, so a later cancel reaches only this load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the load's own duration is not counted in
				// the age.
				long currentTime = System.currentTimeMillis();
				loader.load(this, fileName);
				// A cancelled or failed load sets no status here, so it remains LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// Loading was cancelled or stopped
				} else {
					long age = (currentTime - loader.timestamp);
					if ((maxAgeMillisecs > 0) &&
							((age < 0) || (age > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified before the caller updates currentPlaylist and
						// broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so it must be caught first to report
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Method for returning the current Playlist.
	 * 
	 * @return Playlist 
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Writes the playlist through a new loader. On success it sets SAVED and sends the saved
	 * broadcast; on bad input or an I/O error it sets ERROR_SAVING and sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The status stays SAVING during the write, so onDestroy does not cancel this loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
				return;
			}
		}
	}

	/**
	 * Keeps the field and the persisted copy in step, so static readers see the same status as the
	 * broadcasts.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ERROR_BROADCAST);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure or cancel caused the error.
		errorIntent.putExtra(STATUS_EXTRA, status.name());
		if (fileName != null) {
			errorIntent.putExtra(FILENAME_EXTRA, fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		localBroadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent2 = new Intent();
		intent2.setAction(PLAYLIST_SAVED_BROADCAST);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(FILENAME_EXTRA, fileName);
		localBroadcastManager.sendBroadcast(intent2);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if (sp == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		if (editor == null) {
			return;
		}
		editor.putString(key, status.name());
		// commit writes synchronously on the worker thread, and its result is ignored.
		editor.commit();
	}

	/**
	 * Readable from any context because the status is persisted. It returns UNKNOWN if no status
	 * was ever stored, and valueOf throws for a stored name that matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		if ((sp == null) || (!sp.contains(STATUS_KEY))) {
			return status;
		}
		String statusStr = sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
		status = PlaylistStatus.valueOf(statusStr);
		return status;
	}

	/**
	 * This and the two helpers below reflect the last persisted status, not whether the service is
	 * running.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Lets receivers outside this class build or match action and broadcast names.
	 */
	public static String getActionPrefix() {
		return BASE_ACTION;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish, while a loader that is still loading is
		// cancelled.
		if ((status != PlaylistStatus.SAVING) &&
				(loader != null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}

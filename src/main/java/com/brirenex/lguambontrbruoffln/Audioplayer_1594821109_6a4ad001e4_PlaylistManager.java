/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step writes a PlaylistStatus both to the
 * instance field and to private shared preferences, so the static helpers such as isExpanding can
 * query progress from any context. A loaded or expanded playlist is kept in the static
 * currentPlaylist, and expand and save requests act on whatever playlist was last stored there by
 * a load, an expand or setCurrentPlaylist. A cancel intent is caught in onStartCommand on the main
 * thread and stops the active loader or expander through the volatile fields.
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

public class Audioplayer_1594821109_6a4ad001e4_PlaylistManager extends IntentService {

	private static final String PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821109_6a4ad001e4.PlaylistManager.";
	private static final String STATUS_PREFS = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821109_6a4ad001e4.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
	// Actions for firing the service
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	/**
	 * Package-visible so other classes can build a cancel intent; it takes effect in
	 * onStartCommand, not in the worker queue.
	 */
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	// Extras for Intents to fire the service
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RESID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RESID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	// Extras for Broadcasts from the service
	private static final String EXTRA_FILENAME2 = EXTRA_PREFIX + "FILENAME";
	/**
	 * Broadcast extras share EXTRA_PREFIX with the request extras, so EXTRA_FILENAME2 is the same
	 * key string as EXTRA_FILENAME.
	 */
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/** Latent data */
	private static Playlist currentPlaylist;

	/** Implicit link to local broadcasts */
	private LocalBroadcastManager broadcastManager;
	/** Reference to loader so it can be stopped */
	private volatile Playlist.PlaylistLoader loader;
	/** Reference to expander so it can be stopped */
	private volatile Playlist.PlaylistExpander expander;
	/** Set when a cancel request arrives */
	private volatile boolean cancelled;
	/**
	 * Carries the most recent status into broadcast extras; the same value is mirrored in shared
	 * preferences by setStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1594821109_6a4ad001e4_PlaylistManager() {
		super("Audioplayer_1594821109_6a4ad001e4_PlaylistManager");
	}

	/**
	 * Create an Intent to load the playlist which uses this Service
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The max age of 0 disables the staleness check in loadPlaylist, so loads started with
		// this intent accept a stored playlist of any age; the one-day default in onHandleIntent
		// applies only when the extra is absent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594821109_6a4ad001e4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Default to no max age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null for a cancelled or failed load, a stale playlist, a missing file or an I/O
	 * error, setting STALE, NOT_FOUND or ERROR_LOADING where applicable; a cancelled or failed
	 * loader leaves the status unchanged. Only a usable playlist sets FRESH and notifies
	 * AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return null;

		try {
			// Taken before load starts, so the time spent reading the file is not counted in the
			// playlist's age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled()) return null;
			if (loader.hasFailed()) return null;

			// With maxAgeMillis 86,400,000 (one day) and a timestamp 90,000,000 ms before now, age
			// exceeds the limit and the playlist is STALE; a timestamp later than now gives a
			// negative age and is treated as stale too.
			long age = now - loader.timestamp;
			// Playlist is too old
			if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			Playlist playlist = loader.getPlaylist(this);

			setStatus(PlaylistStatus.FRESH);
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

	/**
	 * Read the stored status from the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// A stored name that matches no PlaylistStatus constant would make valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPrefix () {
		return PREFIX;
	}

	static void setCurrentPlaylist (Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Assigns the save loader to the shared loader field so onDestroy and onStartCommand can see
	 * it; onDestroy leaves it running while the status is SAVING. A null playlist or a null or
	 * empty filename reports ERROR_SAVING without touching storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			// Sent only after SAVED is stored, so a receiver that calls readStatus sees the final
			// status.
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field feeds broadcast extras within this instance, while the preference copy serves
	 * readStatus and the is* helpers, which can run without this service.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	/**
	 * Broadcast that the playlist has been saved
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME2, filename);
		// Relies on broadcastManager being set in onCreate.
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Save the status in the shared preferences.
	 */
	private void saveStatus (String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		// commit writes synchronously on the worker thread, so the status is stored before the
		// next broadcast is sent.
		editor.commit();
	}

	/**
	 * Broadcast that an error occurred
	 */
	private void broadcastError(String filename, String playlistId) {
		// The status extra is taken from the field at send time, so callers must call setStatus
		// before this method for receivers to get the right reason.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME2, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks read the last status written to preferences, so they keep reporting it even
	 * after the service has stopped.
	 */
	static boolean isExpanding (ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending save is left alone so destroying the service does not abandon a
		// partially written file; loads are cancelled by setting the loader state directly.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs these one at a time on its worker thread, while onStartCommand may
		// change the volatile fields concurrently from the main thread.
		if (intent == null) return;
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Default to 1 day = 24 hours/day * 60 minutes/hour * 60 seconds/minute * 1000 milliseconds/second
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 24 * 60 * 60 * 1000);
			// A null or empty filename ends the request with ERROR_LOADING and an error broadcast
			// before any file is touched.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after loading so a cancel that arrived mid-load wins over whatever
			// loadPlaylist returned, including a successful result.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				// Broadcast that the playlist was loaded
				if (playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is stored before the broadcast goes out, so receivers
					// that call getCurrentPlaylist get the new one.
					Audioplayer_1594821109_6a4ad001e4_PlaylistManager.setCurrentPlaylist(playlist);
					loadedIntent.putExtra(EXTRA_FILENAME2, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
				}
			}
			else {
				// Broadcast that the playlist was not loaded
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the reason left by loadPlaylist, for example STALE, NOT_FOUND or
				// ERROR_LOADING.
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME2, filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = Audioplayer_1594821109_6a4ad001e4_PlaylistManager.getCurrentPlaylist();
			Playlist expandedPlaylist = null;
			String playlistId = null;
			// Expanding needs a current playlist; without one the request ends with
			// ERROR_EXPANDING and an error broadcast carrying no filename or id.
			if (playlist != null) {
				playlistId = playlist.id;
				// A missing resource ID extra reads as 0, which names no resource, so
				// getStringArray would throw Resources.NotFoundException; callers must supply all
				// four.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// still runs and reports ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// The cancelled flag is never cleared, so once a cancel has arrived every later
				// expand handled by this instance stops here.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else if (playlist != null) {
					Resources res = getResources();
					if(res != null) {
						// Stored in the field before building so a cancel from onStartCommand can
						// reach it during addTracks.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if(expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							// The expanded playlist keeps the source playlist's description,
							// artwork, author and category; only the tracks come from resources.
							expander.description = playlist.description;
							expander.artwork = playlist.artwork;
							expander.author = playlist.author;
							expander.category = playlist.category;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				if (expander != null && expander.isCancelled()) { // Expansion was cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// Broadcast order is EXPANDED first, then the save outcome, so receivers learn of
				// the new playlist before any SAVED or error broadcast.
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					// Broadcast that the playlist was expanded
					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1594821109_6a4ad001e4_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					// Broadcast that the playlist was not expanded
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)){
			// Saves whatever playlist was last stored as current; if none exists savePlaylist
			// reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Audioplayer_1594821109_6a4ad001e4_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancel requests are handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before queued work reaches
		// onHandleIntent, which is why cancellation is handled here.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) { // Cancel right away
			cancelled = true;
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it when it is processed.
		return super.onStartCommand(intent, flags, startId);
	}

}

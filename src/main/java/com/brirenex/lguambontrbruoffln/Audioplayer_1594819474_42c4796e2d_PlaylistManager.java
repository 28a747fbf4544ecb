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
 * An {@link IntentService} subclass for managing playlists in a background thread <br> <br> It
 * handles the following actions: <br> <ul> <li><p>Load a playlist from a file, optionally
 * rejecting stored playlists older than a maximum age</p></li> <li><p>Expand the current playlist
 * from resource arrays</p></li> <li><p>Save the current playlist</p></li> <li><p>Cancel any
 * loading or expanding</p></li> </ul> <br> The current status is kept in SharedPreferences and
 * results are sent as local broadcasts.
 */
public class Audioplayer_1594819474_42c4796e2d_PlaylistManager extends IntentService {
	/**
	 * An action identifier for an Intent to load a playlist.
	 */
	private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.action.LOAD";

	/**
	 * An action identifier for an Intent to expand the current playlist.
	 */
	private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.action.EXPAND";

	/**
	 * An action identifier for an Intent to save the current playlist.
	 */
	private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.action.SAVE";

	/**
	 * An action identifier for an Intent to cancel anything that is in the process of loading or
	 * expanding.
	 */
	private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.action.CANCEL";

	/**
	 * Prefix used for constructing action identifiers.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.";

	/**
	 * Name of the SharedPreferences file holding the manager status.
	 */
	private static final String SHARED_PREFERENCES_FILE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager";

	/**
	 * An intent extra for the filename or path of a playlist file.
	 */
	private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";

	/**
	 * An intent extra for the playlist's ID in an Intent that broadcasts information about a
	 * playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * An intent extra for the status in an Intent that broadcasts information about a playlist.
	 */
	private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

	/**
	 * An intent extra for the resource ID of the file array used to expand a playlist.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * An intent extra for the resource ID of the title array used to expand a playlist.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * An intent extra for the resource ID of the description array used to expand a playlist.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * An intent extra for the resource ID of the track type array used to expand a playlist.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * An intent extra indicating whether to save the playlist immediately after expanding.
	 */
	private static final String EXTRA_SAVE = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * An intent extra for the maximum age in milliseconds of a stored playlist that may be loaded.
	 */
	private static final String EXTRA_MAX_AGE_MS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * An action identifier for a broadcast Intent indicating that a playlist has been loaded.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * An action identifier for a broadcast Intent indicating that a playlist has been expanded.
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * An action identifier for a broadcast Intent indicating that a playlist has been saved.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * An action identifier for a broadcast Intent indicating that a playlist was not loaded.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * An action identifier for a broadcast Intent indicating that an error has occurred.
	 */
	private static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819474_42c4796e2d.PlaylistManager.broadcast.ERROR";

	/**
	 * A key for the value in SharedPreferences storing the current status of the manager.
	 */
	private static final String MANAGER_STATUS = "STATUS";

	/**
	 * Shared by every instance of the service and by other classes in the package. It is null
	 * until a load, an expansion or setCurrentPlaylist assigns it, and an expand request on null
	 * reports ERROR_EXPANDING.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Only ever set to true, so later intents handled by the same service instance also see the
	 * cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * The Loader object used to load and save playlists.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * The Expander object used to expand playlist definitions into playlists.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * The LocalBroadcastManager used to send results.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Broadcasts read this field for EXTRA_STATUS, so each path calls setStatus before it
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Creates the service with a named worker thread.
	 */
	public Audioplayer_1594819474_42c4796e2d_PlaylistManager() {
		// IntentService runs onHandleIntent on this named worker thread, one intent at a time.
		super("Audioplayer_1594819474_42c4796e2d_PlaylistManager");
	}

	/**
	 * Returns the common prefix of every action identifier used by this class.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the currently saved value of the current playlist manager status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returned when the preferences file has no status key yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences statistics = context.getSharedPreferences(Audioplayer_1594819474_42c4796e2d_PlaylistManager.SHARED_PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		if (statistics != null) {
			if (statistics.contains(MANAGER_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus constant name, for example after a constant is renamed. The
				// stored value outlives the process, so a status such as EXPANDING remains if the
				// process ends mid-task.
				status = PlaylistStatus.valueOf(statistics.getString(MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Stops any running load or expansion before the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		//if loading the playlist definition
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			// A loader that is saving is left to finish. Only a load is cancelled, by setting its
			// state directly.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		//if expanding the playlist
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Helper method for constructing an Intent to load a playlist.
	 *
	 * @param filename the String name or path of a file to be deserialized into a Playlist object.
	 * @return an Intent with the action ACTION_LOAD and extra values EXTRA_FILENAME, and
	 *         EXTRA_MAX_AGE_MS set to 0 so that a stored playlist of any age is accepted.
	 * @see #ACTION_LOAD
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the age check in loadPlaylist. Without the extra,
		// onHandleIntent would default to one day.
		return new Intent(ACTION_LOAD, null, context,
				Audioplayer_1594819474_42c4796e2d_PlaylistManager.class).putExtra(EXTRA_FILENAME, filename).putExtra(EXTRA_MAX_AGE_MS, 0L);
	}

	/**
	 * Cancels any loading or expanding when a cancel Intent arrives.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued. Cancelling here takes effect
		// during a running load or expansion, while a queued ACTION_CANCEL would wait for them to
		// finish.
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
				stopSelf();
			}
		}
		// The cancel intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					//If we want to cancel loading or expanding, return
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					//Load succeeded
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// Status here comes from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
						// It is still LOADING if the loader was cancelled or failed.
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					//No filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId;
				Playlist playlist = null;
				boolean save;
				// Takes a local copy so that a concurrent setCurrentPlaylist cannot change which
				// playlist is expanded midway.
				final Playlist toBeExpanded = currentPlaylist;
				//Check against null pointer
				if (toBeExpanded != null) {
					playlistId = toBeExpanded.id;
				} else {
					//Nothing to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// 0 is never a valid resource ID, and getStringArray throws
				// Resources.NotFoundException for it. All four arrays must be supplied.
				final int files_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titles_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrips_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int types_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final Resources resources = getResources();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing filename (null) passes this test. savePlaylist then reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra(EXTRA_SAVE, false);
				} else {
					save = false;
				}
				//If cancelled, report it and skip the expansion
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, toBeExpanded.id);
					return;
				} else if (toBeExpanded != null && resources != null) {
					// Kept in a field so that onStartCommand and onDestroy can cancel it while
					// expand() runs.
					expander = new Playlist.PlaylistExpander(toBeExpanded.id, toBeExpanded.name);
					if (expander != null) {
						final String[] files = resources.getStringArray(files_id);
						final String[] titles = resources.getStringArray(titles_id);
						final String[] descrips = resources.getStringArray(descrips_id);
						final String[] types = resources.getStringArray(types_id);
						// The constructor takes only the id and name, so the remaining metadata is
						// copied over from the definition.
						expander.author = toBeExpanded.author;
						expander.description = toBeExpanded.description;
						expander.category = toBeExpanded.category;
						expander.artwork = toBeExpanded.artwork;
						playlist= expander.addTracks(files, titles, descrips, types)
								.build();
					}
				}
				//If we want to cancel loading or expanding, return
				if (expander != null && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
					// Playlist definition was expanded right away.
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService, currentPlaylist and the broadcast get the expanded result.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					// Saving follows the broadcast, so receivers see EXPANDED before SAVING or
					// SAVED.
					if (save) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// currentPlaylist may be null here. savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand.
			}
		}
	}

	/**
	 * Reads the stored status, so it answers without a running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whether the saved status shows that a playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Assigns the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the stored status, so it answers without a running service instance.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param maxAge the maximum age in milliseconds of the stored playlist; a value <= 0 accepts
	 *               any age.
	 * @return the loaded Playlist, or null if it cannot be loaded, was cancelled or is stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the load, so time spent reading the file does not count toward the
				// age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// Returns null without changing the status, which stays LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					//No need to continue
					return playlist;
				}
				// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, the age
				// exceeds maxAge and the playlist is STALE. A timestamp in the future gives a
				// negative age and is also STALE.
				final long age = now - loader.timestamp;
				if (maxAge > 0L && (age < 0L || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is notified before onHandleIntent checks for cancellation.
				AudioService.onPlaylistLoaded(playlist);
			} catch (final FileNotFoundException e) {
				// This must come before the IOException catch because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Saves a Playlist to the given file and broadcasts the result.
	 *
	 * @see #ACTION_SAVE
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		IOException e1 = null;
		if (playlist == null || filename == null
				|| "".equals(filename)) {
			// First check immediate obstacles to a save operation
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load loader. onDestroy skips cancelling this one because the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
		}
		if (loader != null) {
			try {
				loader.save(this, filename);
				// Reached only if save did not throw.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (final IOException e) {
				e1 = e;
				e.printStackTrace();
			}
		}
		if (e1 != null) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Remembers the status of the manager and stores it in SharedPreferences.
	 *
	 * @see #readStatus(ContextWrapper)
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set before the stored value, so the next broadcast carries this status.
		this.status = status;
		putStatus(MANAGER_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatus(final String key, PlaylistStatus status) {
		final SharedPreferences statistics = getSharedPreferences(Audioplayer_1594819474_42c4796e2d_PlaylistManager.SHARED_PREFERENCES_FILE,
				Context.MODE_PRIVATE);
		if (statistics != null) {
			final SharedPreferences.Editor statisticsEditor = statistics.edit();
			if (statisticsEditor != null) {
				statisticsEditor.putString(key, status.name());
				// commit writes synchronously, so the status is on disk before the following
				// broadcast.
				statisticsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Assigns the loaded playlist as the current playlist and broadcasts that it was loaded.
	 *
	 * @see #broadcastError(String, String)
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before the intent goes to the broadcast manager, so receivers calling
			// getCurrentPlaylist see this playlist.
			currentPlaylist = playlist;
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	/**
	 * Assigns the expanded playlist as the current playlist and broadcasts that the expansion is
	 * done.
	 *
	 * @see #broadcastError(String, String)
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before the intent goes to the broadcast manager, so receivers calling
			// getCurrentPlaylist see this playlist.
			currentPlaylist = playlist;
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	/**
	 * Broadcasts the current status for a playlist that was not loaded.
	 *
	 * @see #broadcastError(String, String)
	 */
	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
}

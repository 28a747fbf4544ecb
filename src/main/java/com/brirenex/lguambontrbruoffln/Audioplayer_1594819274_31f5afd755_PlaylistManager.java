/*
 * Runs load, expand and save requests for a playlist one at a time on an IntentService worker
 * thread and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * intent action. A load reads a saved playlist and keeps it only if it is young enough. An expand
 * builds a new playlist from the held playlist plus four string-array resources, and a save writes
 * the held playlist to a file. The held playlist sits in a static field, so expand and save depend
 * on an earlier load or setLoadedPlaylist having filled it. Each step stores a status name in
 * shared preferences for the static query methods, and a cancel request arrives through
 * onStartCommand on the main thread and flags the running loader or expander.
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

public class Audioplayer_1594819274_31f5afd755_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names share this prefix, and getActionPrefix returns it to code outside
	 * the class.
	 */
	private static final String ACTION_PREFIX =
		"com.brirenex.lguambontrbruoffln.Audioplayer_1594819274_31f5afd755.PlaylistManager.";
	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Name of the private preferences file holding the last status, written by putStatus and read
	 * by getStatus.
	 */
	private static final String PREFERENCES_KEY =
		"com.brirenex.lguambontrbruoffln.Audioplayer_1594819274_31f5afd755.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the age limit used when a load intent has no
	 * age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load, save or expand; onStartCommand and onDestroy reach these from the
	 * main thread to mark them cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a cancel request and not reset anywhere in this class, so afterwards each load in
	 * this instance ends as CANCELLED_LOADING and each expand as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared with the static accessors and a later expand or save uses whatever
	 * an earlier load or setLoadedPlaylist left here.
	 */
	private static Playlist loadedPlaylist;

	public Audioplayer_1594819274_31f5afd755_PlaylistManager() {
		super("Audioplayer_1594819274_31f5afd755_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String fileName) {
		final Intent intent = 
			new Intent(ACTION_LOAD, null, context, Audioplayer_1594819274_31f5afd755_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// 0 means the saved playlist is used regardless of its age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist that was last loaded or null if the status is
	 * anything other than FRESH.
	 *
	 * @return The loaded playlist or null.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMS) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The clock is read before loading, so the age is measured from when the load
				// began.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, fileName);
				// A cancelled or failed loader leaves the status the caller set, LOADING, and the
				// method returns null.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Example: with the default limit 86400000 and a file stamped 3600000 ms ago,
					// ageMS is 3600000 and the playlist is FRESH; one stamped 90000000 ms ago is
					// STALE. A negative age is rejected too, unless maxAgeMS is 0 or less.
					final long ageMS = now - playlistLoader.timestamp;
					if (maxAgeMS <= 0 || (ageMS >= 0 && ageMS <= maxAgeMS)) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				} else {
					playlist = null;
				}
			} catch (FileNotFoundException x) {
				// A missing file gets its own status, which the not-loaded broadcast carries,
				// distinct from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

	
	/**
	 * With no stored value this returns UNKNOWN; valueOf throws IllegalArgumentException if the
	 * stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		SharedPreferences prefs = 
			wrapper.getSharedPreferences(
				PREFERENCES_KEY, MODE_PRIVATE);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			final String s = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Success stores SAVED and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty file
	 * name or an IOException stores ERROR_SAVING and sends the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSavedBroadcast(fileName);
				return; // Exit here.
			} catch (IOException x) {
				x.printStackTrace();
			}
		}
		// If not exited above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(fileName, null);
	}

	/**
	 * Lets other code supply the playlist a later expand or save request will use, without a load.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Sets a new playlist status and updates the shared preference to return it.
	 *
	 * @param status The playlist status to set.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisting every change is what lets getStatus and the is… helpers report it without a
		// reference to the service.
		putStatus(PREF_STATUS, this.status);
	}

	private void sendPlaylistSavedBroadcast(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences prefs = 
			getSharedPreferences(
				PREFERENCES_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				// commit writes synchronously on the calling thread, so getStatus sees the value
				// as soon as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the status set just before the call, which tells receivers which
	 * failure occurred; file name and id are added only when non-null.
	 */
	private void sendErrorBroadcast(String fileName, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers read the stored preference, not the instance field, so any context can query
	 * them.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, since every result leaves through this manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}		

	@Override
	public void onDestroy() {
		// A loader that is saving is left alone; otherwise a pending or running loader is marked
		// cancelled through its state field.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				boolean canCancel = (playlistLoader.isPending() || playlistLoader.isRunning());
				if (canCancel) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			boolean canCancel = (expander.isPending() || expander.isRunning());
			if (canCancel) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellation is handled here rather than in onHandleIntent(), so it
		// reaches a load or expand that is still running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent still goes to super, so it is also queued for onHandleIntent, whose
		// cancel branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored first so isLoadingOrExpanding reports it while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always sets 0, which turns the age check off; only intents
				// without the extra get the one-day limit.
				final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxAgeMS);
					// Checked after loadPlaylist returns, so a cancel that arrived during the read
					// overrides whatever result it produced.
					final boolean isPlaylistLoaderCancelled = (playlistLoader != null && playlistLoader.isCancelled());
					final boolean isPlaylistExpanderCancelled = (expander != null && expander.isCancelled());

					if (cancelled || isPlaylistLoaderCancelled || isPlaylistExpanderCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Only this path and the expand path replace the shared playlist.
							loadedPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, fileName);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// Reached for STALE, NOT_FOUND, ERROR_LOADING, or LOADING left by a failed
						// loader; EXTRA_STATUS says which.
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, this.status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a held playlist the expand ends with ERROR_EXPANDING and neither file
				// name nor id.
				final Playlist original = loadedPlaylist;
				if (original != null) {
					boolean savePlaylistAfterExpanding = false;
					final String playlistId = original.id;
					final int partsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test, so the flag is still read; savePlaylist
					// then rejects the null name with ERROR_SAVING.
					if (!"".equals(fileName)) {
						savePlaylistAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					playlist = null; // Set to the expanded playlist below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, original.id);
						return;
					} else {
						final Resources res = getResources();
						if (res != null) {
							// The expander starts from the original's id and name, and the four
							// arrays are passed to addTracks together.
							expander = new Playlist.PlaylistExpander(original.id, original.name);
							if (expander != null) {
								final String[] parts = res.getStringArray(partsResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] types = res.getStringArray(typesResId);
								// Carry the original playlist's settings over to the expanded one.
								expander.author = original.author;
								expander.description = original.description;
								expander.category = original.category;
								expander.artwork = original.artwork;
								playlist = expander.addTracks(parts, titles, descs, types).build();
								// Fall to end of method to save the expanded playlist if the flag is set.
							}
						}
					}
					// A cancel that arrives during addTracks or build is only seen here, after
					// that work returns.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (playlist != null) {
						// Order is status, AudioService, broadcast, then the optional save, which
						// changes the status again to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						if (savePlaylistAfterExpanding) {
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast (null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, then SAVED or ERROR_SAVING; a null shared
				// playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(loadedPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand().
			}
		}
	}
}

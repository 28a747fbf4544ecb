/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a file through PlaylistLoader,
 * rejects it as STALE when it is older than a maximum age, and otherwise publishes it as the
 * static current playlist. An expand builds a new playlist from four string-array resources,
 * copies the current playlist's metadata onto it, and can save it afterwards. A save writes the
 * current playlist to a file. Each status change is kept in a field and in shared preferences,
 * where readStatus and the is… helpers read it. A cancel intent, seen in onStartCommand before it
 * is queued, sets a flag and cancels the active loader or expander.
 */
package com.brirenex.lguambontrbruoffln;

import static com.brirenex.lguambontrbruoffln.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.brirenex.lguambontrbruoffln.Playlist.PlaylistExpander;
import com.brirenex.lguambontrbruoffln.Playlist.PlaylistLoader;
import com.brirenex.lguambontrbruoffln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594819625_7eee2213e5_PlaylistManager extends IntentService {

	public Audioplayer_1594819625_7eee2213e5_PlaylistManager() {
		super("Audioplayer_1594819625_7eee2213e5_PlaylistManager");
	}

	/**
	 * Shared prefix for the action and broadcast names, so they stay distinct from other
	 * components' intents.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819625_7eee2213e5.PlaylistManager.";
	}

	public final static String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public final static String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public final static String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public final static String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	public final static String PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public final static String PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public final static String PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public final static String PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public final static String ERROR = getActionPrefix() + "broadcast.ERROR";

	public final static String PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	public final static String STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
	public final static String FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";

	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594819625_7eee2213e5_PlaylistManager.class);
		intent.putExtra(FILENAME, playlistFilename);
		// Zero turns off the age check because loadPlaylist compares ages only when
		// maxAgeMillisecs is positive.
		intent.putExtra(MAX_AGE_MILLISECS, 0L); // never check age
		return intent;
	}

	private final static String FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private final static String TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private final static String DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private final static String PLAYLIST_STATUS_PREFERENCES = "com.brirenex.lguambontrbruoffln.Audioplayer_1594819625_7eee2213e5.PlaylistManager";
	private final static String PLAYLIST_STATUS_PREF_KEY = "STATUS";

	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistLoader store;
	private volatile PlaylistExpander builder;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The current playlist is static so it outlives this service instance: expand and save read
	 * it, and load and expand replace it.
	 */
	static private Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private LocalBroadcastManager broadcaster;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			// Cancel is handled here because onStartCommand runs on the main thread as soon as the
			// intent arrives, while onHandleIntent only reaches intents after the running one
			// finishes; super still queues the cancel intent, which then hits the empty branch.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (null != store) {
					store.state = LoaderState.CANCELLED;
				}
				if (null != builder) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// a save in progress is left to finish
		if ((PlaylistStatus.SAVING != status)
				&& (null != store) && (store.isRunning() || store.isPending())) {
			store.state = LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status, unlike the loader above.
		if ((null != builder) && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			setStatus(LOADING);
			final String filename = intent.getStringExtra(FILENAME);

			// get the passed in maxAgeMillisecs or revert to 24 hours if not specified
			final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

			final Playlist playlist;

			// A missing or empty filename is reported as ERROR_LOADING before any loader is
			// created.
			if (null != filename && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAgeMillisecs);
			} else {
				setStatus(ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// The cancel check comes after loading, so a cancel from onStartCommand or onDestroy
			// during the load discards the result.
			if (cancelled ||
				(null != store && store.isCancelled()) ||
				(null != builder && builder.isCancelled())) {
				setStatus(CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// A null playlist leaves the reason in status, which is STALE, NOT_FOUND,
			// ERROR_LOADING, or still LOADING when the loader reported failure; that name goes in
			// the not-loaded broadcast.
			if (null != playlist) {
				if (null != playlist) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(playlist);
					broadcastIntent.putExtra(FILENAME, filename);
					broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(STATUS, status.name());
				broadcastIntent.putExtra(FILENAME, filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(EXPANDING);

			final Playlist playlist;
			final Playlist currentList;
			final String playlistId;
			final int filesResId;
			final int titlesResId;
			final int descriptionsResId;
			final int trackTypesResId;
			final String filename;
			final boolean doSave;

			// Expanding needs a current playlist from an earlier load for its id and metadata; any
			// missing resource id extra defaults to 0.
			if (null != (currentList = getCurrentPlaylist())) {
				playlistId = currentList.id;
				filesResId = intent.getIntExtra(FILES_RES_ID, 0);
				titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(FILENAME);
				// A null filename passes this test, so a requested save then reaches savePlaylist
				// and ends as ERROR_SAVING.
				doSave = !"".equals(filename)
						&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
			} else {
				setStatus(ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			if (cancelled) {
				playlist = null;
				setStatus(CANCELLED_EXPANDING);
				broadcastError(null,
						(null != currentList) ? currentList.id : null);
				return;
			} else if (null != currentList) {
				final Resources resources = getResources();
				if (null != resources) {
					// The expander is kept in a field so that onStartCommand or onDestroy can
					// cancel it while it builds.
					builder = new PlaylistExpander(currentList.id, currentList.name);
					if (null != builder) {
						final String[] fileList = resources.getStringArray(filesResId);
						final String[] currentTitleList = resources.getStringArray(titlesResId);
						final String[] currentDescriptionList = resources.getStringArray(descriptionsResId);
						final String[] currentTypeList = resources.getStringArray(trackTypesResId);

						builder.author = currentList.author;
						builder.description = currentList.description;
						builder.category = currentList.category;
						builder.artwork = currentList.artwork;

						playlist = builder
								.addTracks(fileList, currentTitleList, currentDescriptionList, currentTypeList)
									.build();
					} else {
						playlist = null;
					}
				} else {
					playlist = null;
				}
			} else {
				playlist = null;
			}

			// Cancellation is checked before success, so a playlist finished while a cancel
			// arrived is dropped and never becomes current.
			if (null != builder && builder.isCancelled()) {
				setStatus(CANCELLED_EXPANDING);
				broadcastError(null, playlistId);

			} else if (null != playlist) {
				setStatus(EXPANDED);
				// AudioService gets the new playlist before the broadcast goes out and before it
				// replaces the current playlist.
				AudioService.onPlaylistExpanded(playlist);

				if (null != playlist) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(playlist);
					broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				// The save runs only after the EXPANDED broadcast, so status moves on to SAVING
				// and then to SAVED or ERROR_SAVING.
				if (doSave) {
					savePlaylist(playlist, filename);
				}
			} else {
				setStatus(ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(SAVING);
			// If there is no current playlist or no filename, savePlaylist turns SAVING into
			// ERROR_SAVING and broadcasts an error.
			savePlaylist(getCurrentPlaylist(), intent.getStringExtra(FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {

		Playlist playlist = null;

		// A new loader is made for each load and kept in the field so cancellation can reach it.
		store = new PlaylistLoader();

		if (null != store) {

			try {
				// The time is read before the load, so a slow read does not add to the file's
				// measured age.
				final long currentTimeMillis = System.currentTimeMillis();

				store.load(Audioplayer_1594819625_7eee2213e5_PlaylistManager.this, filename);

				if (store.isCancelled() ||
					store.hasFailed()) {
					playlist = null;

				} else {
					final long lastModifiedAge = currentTimeMillis - store.timestamp;
					// Example: with maxAgeMillisecs 86400000 (one day) and a timestamp 25 hours
					// old, the age is 90000000, which is over the limit, so the result is STALE. A
					// negative age means a timestamp in the future, and that is also treated as
					// stale.
					if ((0 < maxAgeMillisecs) && ((0 > lastModifiedAge) || (lastModifiedAge > maxAgeMillisecs))) {
						playlist = null;
						setStatus(STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (final FileNotFoundException fnfe) {
				playlist = null;
				setStatus(NOT_FOUND);

			} catch (final IOException ioe) {
				playlist = null;
				ioe.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(SAVING);
		} else {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// The saving loader replaces store, and the SAVING status keeps onDestroy from cancelling
		// it.
		store = new PlaylistLoader(playlist);

		if (null != store) {
			try {
				store.save(Audioplayer_1594819625_7eee2213e5_PlaylistManager.this, filename);
				setStatus(SAVED);
				broadcastSaved(filename);

			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Each change is committed to preferences before setStatus returns, so readStatus in another
	 * component sees it at once.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(PLAYLIST_STATUS_PREF_KEY, status);
	}

	private void broadcastSaved(final String filename) {
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(PLAYLIST_SAVED);

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status name is always attached, but the filename and playlist id are attached only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(ERROR);

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS, status.name());
		if (null != filename) {
			broadcastIntent.putExtra(FILENAME, filename);
		}
		if (null != playlistId) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work without a
	 * service instance and still see the last stored value after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus currentSavedStatus = readStatus(ctx);
		return (LOADING == currentSavedStatus
				|| EXPANDING == currentSavedStatus);
	}

	static boolean isExpanding(final ContextWrapper ctx) {
		final PlaylistStatus currentSavedStatus = readStatus(ctx);
		return (EXPANDING == currentSavedStatus);
	}

	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus currentSavedStatus = readStatus(ctx);
		return (SAVING == currentSavedStatus
				|| EXPANDING == currentSavedStatus);
	}

	static PlaylistStatus readStatus(final ContextWrapper ctx) {
		PlaylistStatus preferencesStatus = UNKNOWN;
		final SharedPreferences playlistStatusPreferences = ctx.getSharedPreferences(PLAYLIST_STATUS_PREFERENCES,
				Context.MODE_PRIVATE);
		if (null != playlistStatusPreferences
				&& playlistStatusPreferences.contains(PLAYLIST_STATUS_PREF_KEY)) {
			// Only names written by saveStatus are expected here, because valueOf throws for any
			// string that is not a PlaylistStatus constant.
			preferencesStatus = PlaylistStatus.valueOf(playlistStatusPreferences
									.getString(PLAYLIST_STATUS_PREF_KEY,
													UNKNOWN.name()));
		}
		return preferencesStatus;
	}

	private void saveStatus(final String prefKey, final PlaylistStatus newStatus) {
		final SharedPreferences preferences = getSharedPreferences(PLAYLIST_STATUS_PREFERENCES,
				Context.MODE_PRIVATE);
		if (null != preferences) {
			final SharedPreferences.Editor prefEditor = preferences.edit();
			if (null != prefEditor) {
				prefEditor.putString(prefKey, newStatus.name());
				prefEditor.commit();
			}
		}
	}
}

/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome as a local broadcast. The last loaded or expanded playlist lives
 * in a static field that callers share through getCurrentPlaylist and setCurrentPlaylist. Expand
 * and save both act on that field, so a load or a setCurrentPlaylist call must come first. Every
 * status change goes to a volatile field and to private SharedPreferences, so other components can
 * poll it through readStatus and the is helpers. Cancel requests are caught in onStartCommand on
 * the main thread and flag the loader and expander that are in flight.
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

public class Audioplayer_1594821046_2a96ab4fb6_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.action.CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this app's
	 * process get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

	private static final String PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager";
	/**
	 * 86,400,000 ms is 24 hours; it only applies to a load intent that has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	private static final String STATUS = "STATUS";

	private volatile boolean cancelled;
	/**
	 * Holds the loader for a load and is also reused for the saver in savePlaylist, which is why
	 * onDestroy checks the status before cancelling it.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Static so it outlives each service instance; expand and save read it, and successful loads
	 * and expansions replace it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	public Audioplayer_1594821046_2a96ab4fb6_PlaylistManager() {
		super("Audioplayer_1594821046_2a96ab4fb6_PlaylistManager");
	}

	/**
	 * Creates an intent that loads the playlist from the given file without an age limit.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594821046_2a96ab4fb6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
		// however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static String getActionPrefix() {
		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594821046_2a96ab4fb6.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist p_playlist) {
		currentPlaylist = p_playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// With no stored key the result stays UNKNOWN; valueOf works because setStatus only ever
		// stores enum names.
		if (pref != null && pref.contains(STATUS)) {
			result = PlaylistStatus.valueOf(pref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return(result);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus result = readStatus(contextWrapper);

		return(result == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus result = readStatus(contextWrapper);

		return(result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus result = readStatus(contextWrapper);

		return(result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		//If the service is being killed, cancel any queued tasks.

		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (playlistBuilder != null) {
			if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
				playlistBuilder.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Handles load, expand and save requests; results and errors are sent as local broadcasts.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always sets 0 here, so the 24-hour default only applies to
				// intents built elsewhere without this extra.
				long timeout = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (playlistFilename == null || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					Playlist playlist = loadPlaylist(playlistFilename, timeout);

					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back. A cancelled expander left
					// over from an earlier expand also counts.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
						(playlistBuilder != null && playlistBuilder.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING if the loader reported a failure without
						// throwing.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);

						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static field, so a concurrent setCurrentPlaylist can't swap the
				// playlist in the middle of an expansion.
				final Playlist playlist = currentPlaylist;

				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist newPlaylist = null;
					// Missing ids default to 0, and getStringArray(0) throws
					// Resources.NotFoundException, so callers must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so with the save flag set, savePlaylist
					// ends in ERROR_SAVING after a successful expand.
					boolean savePlaylist = !"".equals(playlistFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// The expanded playlist keeps the current id and name, and the next
							// lines copy the remaining descriptive fields.
							playlistBuilder = new Playlist.PlaylistExpander(playlist.id,
								playlist.name);

							if (playlistBuilder != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								//Carry the current playlist's properties over to the expanded one.
								Playlist.PlaylistExpander builder = playlistBuilder;
								builder.author = playlist.author;
								builder.description = playlist.description;
								builder.category = playlist.category;
								builder.artwork = playlist.artwork;
								newPlaylist = builder.addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked after build because onStartCommand can cancel the
					// expander from the main thread while addTracks is running.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified before currentPlaylist is replaced and before
						// the broadcast goes out.
						AudioService.onPlaylistExpanded(newPlaylist);

						if (newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = newPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}

						if (savePlaylist) {
							// Saving runs within the same request, so the status goes from
							// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, playlistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded or set, savePlaylist gets null and reports
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, playlistFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				//Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a cancel reaches
		// work already running on the worker thread. The cancel intent is still queued through
		// super, where onHandleIntent ignores it.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				this.cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the playlist only when the load succeeded and the file is not stale; otherwise it
	 * returns null with the cause in status. Example: maxAge 86,400,000 and a timestamp two days
	 * old gives age 172,800,000 > maxAge, so the result is STALE and null.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliSecs) {
		Playlist result = null;
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {
			try {
				// Taken before load so the time spent reading the file is not counted in the age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFilename);

				if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
					long ageInMilliSecs = now - playlistFile.timestamp;

					// A negative age, meaning the timestamp is in the future, is treated as stale
					// too.
					if (maxAgeMilliSecs > 0 && (ageInMilliSecs < 0 || ageInMilliSecs > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException fileNotFoundException) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioException) {
				ioException.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(result);
	}

	/**
	 * Success returns early after broadcasting SAVED; a null playlist, an empty filename or an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFile) {
		if (playlist != null && !(playlistFile == null || "".equals(playlistFile))) {
			setStatus(PlaylistStatus.SAVING);
			this.playlistFile = new Playlist.PlaylistLoader(playlist);
			if (this.playlistFile == null) {
				return;
			}
			try {
				this.playlistFile.save(this, playlistFile);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFile);
				return;
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFile, null);
	}

	/**
	 * Every status change goes through here so the field and the stored preference never differ.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		writeStatus(STATUS, newStatus);
	}

	private void writeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();

			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus from another component sees the new
				// status as soon as this returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String stateFileName, String playlistId) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which failure or cancellation caused this error
		// broadcast.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (stateFileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, stateFileName);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
}

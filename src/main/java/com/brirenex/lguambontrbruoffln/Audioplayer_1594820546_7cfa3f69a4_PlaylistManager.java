/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Callers start it with intents that carry the
 * ACTION_ constants and extras. Results come back through the static sharedPlaylist plus an intent
 * that carries only the filename, playlist id or status name, so receivers read the playlist
 * through getSharedPlaylist. Every step records a PlaylistStatus twice: in the status field, which
 * broadcasts copy, and in private preferences, which the static checks read from other components.
 * A cancel request is acted on when it arrives in onStartCommand, so the running or next task can
 * stop early.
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
 * An IntentService subclass for handling asynchronous task requests to load (fetch), expand and save (store) a playlist in a background thread
 * determined by the IntentService superclass.
 * The IntentService has an internal work (command) queue to store these requests, which are handled one at a time.
 */
public class Audioplayer_1594820546_7cfa3f69a4_PlaylistManager extends IntentService {
	/**
	 * Also names the preferences file that saveStatus writes and getStatus reads; both build the
	 * same name from this prefix, or the status checks would only ever see UNKNOWN.
	 */
	private static final String PACKAGE_PREFIX = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820546_7cfa3f69a4";

	/**
	 * Returns the prefix with ".PlaylistManager." and a trailing dot appended, for building names
	 * under this service.
	 */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX + ".PlaylistManager.";
	}

// <editor-fold defaultstate="collapsed" desc="INTENT ACTIONS FOR HANDLING LOAD/EXPAND/SAVE PLAYLIST TASKS">

	private static final String ACTION_LOAD =
			PACKAGE_PREFIX + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			PACKAGE_PREFIX + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			PACKAGE_PREFIX + ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			PACKAGE_PREFIX + ".PlaylistManager.action.CANCEL";

	/**
	 * Creates an intent for loading the playlist saved under the given filename,
	 * accepting the saved file regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The explicit component sends the intent to this service. A maximum age of 0 makes
		// loadPlaylist skip the age check, while an intent without the extra falls back to one day
		// in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820546_7cfa3f69a4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="EXTRA NAMES FOR ID/SAVENAME/STATUS AND PLAYLIST OBJECT">

	public static final String EXTRA_FILENAME =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.brirenex.lguambontrbruoffln.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID";

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="BROADCAST INTENT ACTIONS FOR BROADCASTING THE RESULTS OF THE TASKS">

	public static final String BROADCAST_ACTION_ERROR =
			PACKAGE_PREFIX + ".PlaylistManager" + ".broadcast" + ".ERROR";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
			PACKAGE_PREFIX + ".PlaylistManager" + ".broadcast" + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
			PACKAGE_PREFIX + ".PlaylistManager" + ".broadcast" + ".PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
			PACKAGE_PREFIX + ".PlaylistManager" + ".broadcast" + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
			PACKAGE_PREFIX + ".PlaylistManager" + ".broadcast" + ".PLAYLIST_EXPANDED";
	/**
	 * Set in onCreate, so no broadcast method may run before the service is created;
	 * LocalBroadcastManager delivers only within the app process.
	 */
	private LocalBroadcastManager broadcaster;

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="SHARED PLAYLIST (EITHER FOR SAVING AND/OR FOR STORING) AND PREFERENCES">

	private static Playlist sharedPlaylist;

	/**
	 * Static, so the playlist outlives a single service instance and acts as the hand-off point:
	 * the load and expand broadcasts set it just before sending, and the expand and save requests
	 * read it instead of taking a playlist in the intent.
	 */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * Must be set before an expand or save request runs; with null, expand reports ERROR_EXPANDING
	 * and save reports ERROR_SAVING.
	 */
	static void setSharedPlaylist(Playlist lSharedPlaylist) {
		sharedPlaylist = lSharedPlaylist;
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">

	/**
	 * Creates the service, naming its worker thread after the class.
	 */
	public Audioplayer_1594820546_7cfa3f69a4_PlaylistManager() {
		super("Audioplayer_1594820546_7cfa3f69a4_PlaylistManager");
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="OVERRIDDEN METHODS (LIFECYCLE AND INTENT HANDLING)">

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the persisted status rather than the instance field, so it works from any component
	 * even when no service instance exists. A missing key gives UNKNOWN, and a stored string that
	 * is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				PACKAGE_PREFIX + ".PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(preferences.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus lStatus = getStatus(context);
		return (lStatus == PlaylistStatus.LOADING ||
				lStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus lStatus = getStatus(context);
		return (lStatus == PlaylistStatus.SAVING ||
				lStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus lStatus = getStatus(context);
		return (lStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param status new status, also stored in the preferences
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * This is not supposed to be executed in the UI thread, so
	 * preferences are written synchronously using {@link SharedPreferences.Editor#commit()}.
	 */
	private void saveStatus(String status_name, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
				PACKAGE_PREFIX + ".PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(status_name, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained once per service instance; every broadcast method sends through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stops a load that is still going on, unless the playlist is being saved
		if (this.status != PlaylistStatus.SAVING) {
			if (playlistLoader != null &&
					(playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is, while a save in progress keeps its
		// loader untouched.
		if (this.playlistExpander != null &&
				(this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}

	// ///////////////////////////////////////////////////
	// After handling load/expand/save/cancel intents... /
	// ///////////////////////////////////////////////////

	/**
	 * Handles the load, expand and save requests. Cancel requests are handled
	 * as soon as they arrive in {@link #onStartCommand(Intent, int, int)}.
	 *
	 * @param intent Intent that will be processed, sent from
	 *               {@link IntentService#onStartCommand(Intent, int, int)}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the maximum age defaults to 86400000 ms, which is 24 hours;
				// createLoadIntent always sets 0 instead.
				final long maxAgeInMilliSeconds = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000);
				// A null or empty filename skips loading and reports ERROR_LOADING; a null
				// filename is then left out of the broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist result =
							loadPlaylist(filename, maxAgeInMilliSeconds);
					// Cancellation is checked after loading because a cancel can arrive on the
					// main thread while the load runs; any of the three checks turns the outcome
					// into CANCELLED_LOADING, even if a playlist was read.
					if (!this.cancelled &&
							(this.playlistLoader == null ||
									!this.playlistLoader.isCancelled()) &&
							(this.playlistExpander == null ||
									!this.playlistExpander.isCancelled())) {
						if (result != null) {// PlaylistStatus.FRESH
							broadcastPlaylistLoaded(result, filename);
						} else {// Could be PlaylistStatus.STALE/NOT_FOUND/ERROR_LOADING
							// If the loader was cancelled or failed without an exception,
							// loadPlaylist leaves the status at LOADING, and that is what this
							// broadcast carries.
							broadcastPlaylistNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding builds a new playlist from the shared one, so a load or
				// setSharedPlaylist must come first; with none, the error broadcast carries
				// neither a filename nor an id.
				Playlist oldPlaylist = getSharedPlaylist();
				if (oldPlaylist != null) {
					String partialPlaylistId = oldPlaylist.id;
					// The four ids name string-array resources that addTracks reads in parallel; 0
					// is not a valid resource id, so each must be supplied or getStringArray
					// throws Resources.NotFoundException.
					final int filesStringArrayId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesStringArrayId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsStringArrayId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesStringArrayId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename that is not empty. A null filename
					// still passes this test and then ends in ERROR_SAVING inside savePlaylist.
					final Boolean savePlaylist = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist result = null;
					if (this.cancelled) {// Cancelled before playlist expanding
						// started
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					} else {
						if (oldPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander is stored in the field before the build, so a
								// cancel handled in onStartCommand or onDestroy can reach it
								// mid-build.
								this.playlistExpander =
										new Playlist.PlaylistExpander(
												oldPlaylist.id, oldPlaylist.name);
								if (this.playlistExpander != null) {
									final String[] files = resources.getStringArray(filesStringArrayId);
									final String[] titles = resources.getStringArray(titlesStringArrayId);
									final String[] descriptions = resources.getStringArray(descriptionsStringArrayId);
									final String[] trackTypes = resources.getStringArray(trackTypesStringArrayId);
									Playlist.PlaylistExpander expander = this.playlistExpander;
									// Keeps the old id, name, category, author, description and
									// artwork on the expanded playlist.
									expander.category = oldPlaylist.category;
									expander.author = oldPlaylist.author;
									expander.description = oldPlaylist.description;
									expander.artwork = oldPlaylist.artwork;
									result = expander
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					// A cancel during the build wins over any result: the error then carries the
					// id read before expanding began.
					if (this.playlistExpander == null ||
							!this.playlistExpander.isCancelled()) {
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService gets the result before the broadcast replaces
							// sharedPlaylist with it.
							AudioService.onPlaylistExpanded(result);
							broadcastPlaylistExpanded(oldPlaylist, result);
							// Saving moves the status on from EXPANDED through SAVING to SAVED or
							// ERROR_SAVING, and it sends its own broadcast after the expanded one.
							if (savePlaylist) {
								savePlaylist(result, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylist.id);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, partialPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Reads the shared playlist when this queued request runs, not when it was sent,
				// so an expand queued earlier is saved in its expanded form.
				final Playlist playlist = getSharedPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Already handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is acted on here, when it arrives, because onHandleIntent would only reach it
		// after the running task and every earlier request had finished.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.playlistLoader != null) {
				this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.playlistExpander != null) {
				this.playlistExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent still enters the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="LOADING STUFF">

	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread assigns these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the file is
	 * young enough, setting FRESH and informing AudioService. Otherwise it returns null, leaving
	 * STALE, NOT_FOUND, ERROR_LOADING or LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSeconds) {
		Playlist result = null;
		this.playlistLoader = new Playlist.PlaylistLoader();
		if (this.playlistLoader != null) {
			try {
				// The time is taken before loading, so the file's age is measured up to the start
				// of this request.
				final long currentTime = System.currentTimeMillis();
				this.playlistLoader.load(this, filename);
				if (!this.playlistLoader.isCancelled() &&
						!this.playlistLoader.hasFailed()) {
					// Example: a max age of 86400000 and a timestamp 7200000 ms before currentTime
					// give an age of 7200000, which is in range, so FRESH. A timestamp later than
					// currentTime gives a negative age and STALE.
					final long millisSinceLastLoaded =
							currentTime - this.playlistLoader.timestamp;
					// A non-positive maximum age accepts the saved file whatever its age
					if (maxAgeInMilliSeconds <= 0 ||
							millisSinceLastLoaded >= 0 &&
									millisSinceLastLoaded <= maxAgeInMilliSeconds) {
						result = this.playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch comes before the one for its superclass IOException, so a missing
				// file yields NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="SAVING STUFF">

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls straight through to ERROR_SAVING and
		// leaves the loader field unchanged.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field while saving; onDestroy skips it because the status is SAVING.
			this.playlistLoader =
					new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here keeps a successful save out of the error broadcast below; an
				// IOException falls through to it.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="BROADCASTING">

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every caller sets the status first, so this extra carries the reason, e.g.
		// CANCELLED_LOADING or ERROR_SAVING.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		// Filename and id are optional, so receivers must handle either being absent, as with an
		// expand that found no shared playlist.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(
			Playlist playlist, String oldFilename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending, so receivers can fetch the playlist through getSharedPlaylist as
			// soon as the broadcast arrives.
			sharedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, oldFilename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(
			Playlist oldPlaylist, Playlist newPlaylist) {
		if (newPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sharedPlaylist = newPlaylist;
			intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

// </editor-fold>

}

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
 * Loads, saves and expands playlists in an IntentService.
 * An IntentService is used so these tasks are performed without blocking the UI, carried out
 * serially in a separate thread, and in a background service in case the UI is closed. Only
 * holds the last loaded or expanded playlist.
 *
 * Intents for commands accept the following extra fields:
 *
 * "FILENAME" - Name of the file containing the playlist to be loaded, or the file to save to.
 * "MAX_AGE_MILLISECS" - If greater than zero, only load if the timestamp of the playlist is no
 *                     older than this many milliseconds ago. A timestamp in the future counts
 *                     as too old - only used in LOAD.
 * "SAVE_AFTER_EXPANDING" - Save to "FILENAME" after expanding the loaded playlist - only used in
 *                        EXPAND.
 * "FILES_RES_ID" - Resource Id of the string array of files used to expand the playlist.
 * "TITLES_RES_ID" - Resource Id of the string array of titles of the expanded playlist.
 * "DESCRIPTIONS_RES_ID" - Resource Id of the string array of descriptions of the expanded
 *                       playlist.
 * "TRACK_TYPES_RES_ID" - Resource Id of the string array used to denote the type of each
 *                 track of the expanded playlist.
 *
 * Broadcasted actions have a category of CATEGORY_DEFAULT, and provide the string
 * extras described below:
 *
 * PLAYLIST_LOADED - Sent when a playlist has been loaded and read in. Extra "FILENAME" field
 *                contains the name of the file the playlist was loaded from and extra "PLAYLIST_ID"
 *                the identifier of the loaded playlist.
 * PLAYLIST_NOT_LOADED - Sent when a requested playlist was ignored (because its timestamp was too
 *                old) or failed to be loaded. Extra "FILENAME" field contains the name of the file
 *                that was being loaded and extra "STATUS" the reason why that playlist wasn't loaded.
 * PLAYLIST_SAVED - Sent when a playlist has been saved. Extra "FILENAME" contains the name of the
 *                  file the playlist was saved to.
 * PLAYLIST_EXPANDED - Sent when a playlist has been expanded. Extra
 *                   "PLAYLIST_ID" field contains the identifier of the playlist that has been
 *		     expanded.
 * ERROR - Sent when an operation fails or a request was cancelled. Extra "PLAYLIST_ID" contains
 *             the identifier of the playlist that was being expanded. Extra "FILENAME" contains the
 *             name of the file the playlist was being loaded from or saved to. Extra "STATUS"
 *             indicates the reason why the playlist couldn't be loaded, saved or expanded.
 *
 */
public class Audioplayer_1594822984_496a46e749_PlaylistManager extends IntentService {

  /**
   * PREFS_NAME is both the shared-preferences file name and the prefix of every action and
   * broadcast string. Changing it renames all of them and orphans the stored status.
   */
  private static final String PREFS_NAME =
      "com.brirenex.lguambontrbruoffln.Audioplayer_1594822984_496a46e749.PlaylistManager";

  private static final String ACTION_LOAD =
      PREFS_NAME + ".action.LOAD";
  private static final String ACTION_EXPAND =
      PREFS_NAME + ".action.EXPAND";
  private static final String ACTION_SAVE =
      PREFS_NAME + ".action.SAVE";
  private static final String ACTION_CANCEL =
      PREFS_NAME + ".action.CANCEL";

  private static final String BROADCAST_PREFIX =
      PREFS_NAME + ".broadcast.";

  /**
   * Extras use a different prefix from the actions. INTENT_EXTRA_PREFIX + "FILENAME" must stay
   * equal to this key, because both spellings are used.
   */
  private static final String INTENT_EXTRA_FILENAME_ID =
      "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
  private static final String INTENT_EXTRA_PLAYLIST_ID =
      "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
  private static final String INTENT_EXTRA_STATUS_ID =
      "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

  private static final String PLAYLIST_LOADED_ACTION =
      BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String PLAYLIST_NOT_LOADED_ACTION =
      BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_SAVED_ACTION =
      BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String PLAYLIST_EXPANDED_ACTION =
      BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String ERROR_ACTION =
      BROADCAST_PREFIX + "ERROR";

  private static final String INTENT_EXTRA_PREFIX =
      "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";

  private static final String STATUS_ID = "STATUS";
  /**
   * Static so it outlives a single service instance. LOAD sets it, EXPAND reads and replaces it,
   * and SAVE writes it out.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread.
   */
  private volatile Playlist.PlaylistLoader playlistReader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;

  public static String getActionPrefix() {
    return PREFS_NAME + '.';
  }

  public Audioplayer_1594822984_496a46e749_PlaylistManager() {
    super(Audioplayer_1594822984_496a46e749_PlaylistManager.class.getSimpleName());
  }

  /**
   * A max age of 0 disables the age check, so a load started from this intent is never discarded
   * as stale.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent i = new Intent(ACTION_LOAD, null, context,
	Audioplayer_1594822984_496a46e749_PlaylistManager.class);
    i.putExtra(INTENT_EXTRA_FILENAME_ID, filename);
    // This key must equal INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS", which onHandleIntent reads.
    i.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return i;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // The reader is also used for saving. While the status is SAVING it is left running rather
    // than cancelled.
    if (status != PlaylistStatus.SAVING && playlistReader != null) {
      if (playlistReader.isRunning() || playlistReader.isPending()) {
	playlistReader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (playlistExpander != null) {
      if (playlistExpander.isRunning() || playlistExpander.isPending()) {
	playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    final String action = intent.getAction();
    Playlist resultPlaylist;
    // Default of one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, used when the intent has no max-age
    // extra.
    long maxAgeMilliseconds = 86400000L;

    // Load Intent
    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME_ID);
      long l = intent.getLongExtra(INTENT_EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAgeMilliseconds);
      if (filename != null && !"".equals(filename)) {
	// Load and read the playlist, discarding it if it was too old
	Playlist loadedPlaylist = loadPlaylist(filename, l);
	// Checked after the load returns. A cancel that arrived meanwhile is reported as ERROR, and
	// currentPlaylist keeps its previous value.
	if (cancelled || (playlistReader != null && playlistReader.isCancelled()) ||
	    (playlistExpander != null && playlistExpander.isCancelled())) {
	  setStatus(PlaylistStatus.CANCELLED_LOADING);
	  broadcastError(filename, null);
	  return;
	}
	// Notify the result of the operation, error or success
	if (loadedPlaylist != null) {
	  resultPlaylist = loadedPlaylist;
	  if (resultPlaylist != null) {
	    Intent resultIntent = new Intent();
	    resultIntent.setAction(PLAYLIST_LOADED_ACTION);
	    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // currentPlaylist is replaced only on a successful load.
	    currentPlaylist = resultPlaylist;
	    resultIntent.putExtra(INTENT_EXTRA_FILENAME_ID, filename);
	    resultIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, resultPlaylist.id);
	    broadcastManager.sendBroadcast(resultIntent);
	  }
	} else {
	  // STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still
	  // LOADING when the reader failed without throwing.
	  Intent resultIntent = new Intent();
	  resultIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
	  resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	  resultIntent.putExtra(INTENT_EXTRA_STATUS_ID, status.name());
	  resultIntent.putExtra(INTENT_EXTRA_FILENAME_ID, filename);
	  broadcastManager.sendBroadcast(resultIntent);
	}
      } else {
	// Reached for a null or empty filename.
	setStatus(PlaylistStatus.ERROR_LOADING);
	broadcastError(filename, null);
      }

      return;
    }
    if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // Get the loaded playlist and the identifier of the expanded one
      Playlist playlistToExpand = currentPlaylist;
      if (playlistToExpand == null) {
	setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, null);
	return;
      }
      // Captured now so that cancel and error broadcasts can name the playlist even when no result
      // is built.
      String expandedId = playlistToExpand.id;
      // Every resource id is passed to getStringArray. If an extra is missing, the value is 0, for
      // which Resources throws NotFoundException.
      int filesId = intent.getIntExtra(
	  INTENT_EXTRA_PREFIX + "FILES_RES_ID", 0);
      int titlesId = intent.getIntExtra(
	  INTENT_EXTRA_PREFIX + "TITLES_RES_ID", 0);
      int descriptionsId = intent.getIntExtra(
	  INTENT_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
      int trackTypesId = intent.getIntExtra(
	  INTENT_EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME_ID);
      // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING.
      boolean needToSave = (!"".equals(filename)) && intent.getBooleanExtra(
	  INTENT_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

      resultPlaylist = null;

      // Only onStartCommand sets cancelled and nothing clears it, so it stays set for the rest of
      // this service instance.
      if (cancelled) {
	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, playlistToExpand.id);
	return;
      } else {
	Resources r = getResources();
	if (r != null) {
	  playlistExpander =
	      new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
	  if (playlistExpander != null) {
	    String[] files =
		r.getStringArray(filesId);
	    String[] titles =
		r.getStringArray(titlesId);
	    String[] descriptions =
		r.getStringArray(descriptionsId);
	    String[] trackTypes =
			r.getStringArray(trackTypesId);
	    playlistExpander.description = playlistToExpand.description;
	    playlistExpander.author = playlistToExpand.author;
	    playlistExpander.category = playlistToExpand.category;
	    playlistExpander.artwork = playlistToExpand.artwork;

	    resultPlaylist =
		playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
	  }
	}
      }

      // Catches a cancel that arrived while expand ran. This discards any result that was built.
      if (playlistExpander != null && playlistExpander.isCancelled()) {
	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, expandedId);
	return;
      }
      if (resultPlaylist != null) {
	setStatus(PlaylistStatus.EXPANDED);
	// AudioService receives the expanded result.
	AudioService.onPlaylistExpanded(resultPlaylist);
	// Notify result of the operation
	if (resultPlaylist != null) {
	  Intent resultIntent = new Intent();
	  resultIntent.setAction(PLAYLIST_EXPANDED_ACTION);
	  resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	  // The expanded playlist replaces the loaded one, so a later SAVE writes the expanded
	  // version.
	  currentPlaylist = resultPlaylist;
	  resultIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, resultPlaylist.id);
	  broadcastManager.sendBroadcast(resultIntent);
	}

	// Save the expanded playlist
	if (needToSave) {
	  // The save sends its own SAVED or ERROR broadcast and overwrites the EXPANDED status.
	  savePlaylist(resultPlaylist, filename);
	}
      } else {
	setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, expandedId);
      }

      return;
    }
    if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // Get the loaded playlist and the filename to save to
      Playlist playlistToSave = currentPlaylist;
      String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME_ID);
      savePlaylist(playlistToSave, filename);

      return;
    }
    if (ACTION_CANCEL.equals(action)) {
      // Cancelling is handled in onStartCommand
      return;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      // onStartCommand runs on the main thread before the intent is queued. This lets a cancel
      // reach a task that onHandleIntent is still running, instead of waiting behind it in the
      // queue.
      if (ACTION_CANCEL.equals(intent.getAction())) {
	// Set the cancelled flag, stop the running tasks and the service
	cancelled = true;
	if (playlistReader != null) {
	  playlistReader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if (playlistExpander != null) {
	  playlistExpander.cancel();
	}
	stopSelf();
      }
    }
    // CANCEL is still queued and later reaches the empty branch in onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  private void savePlaylist(Playlist playlistToSave, String filename) {
    if (playlistToSave != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Save locally using a filename
      playlistReader = new Playlist.PlaylistLoader(playlistToSave);
      if (playlistReader != null) {
	try {
	  playlistReader.save(this, filename);
	  setStatus(PlaylistStatus.SAVED);
	  broadcastPlaylistSaved(filename);
	} catch (IOException iOException) {
	  iOException.printStackTrace();
	  setStatus(PlaylistStatus.ERROR_SAVING);
	  broadcastError(filename, null);
	  return;
	}
	return;
      }
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
    Playlist resultPlaylist = null;
    playlistReader = new Playlist.PlaylistLoader();
    if (playlistReader != null) {
      try {
	// Age is measured from the start of the load. For example, now = 1,000,000 and timestamp =
	// 900,000 give an age of 100,000 ms.
	long now = System.currentTimeMillis();
	playlistReader.load(this, filename);
	long age;
	if (playlistReader.isCancelled() ||
	    playlistReader.hasFailed()) {
	  return resultPlaylist;
	}
	age = now - playlistReader.timestamp;
	// Discard the file if too old or date read was invalid
	if (maxAgeMilliseconds > 0L) {
	  // A negative age means the timestamp lies in the future, which counts as too old. With a max
	  // of 86,400,000, an age of 86,400,001 is discarded and 86,400,000 is kept.
	  if (age < 0L
	      || age > maxAgeMilliseconds) {
	    setStatus(PlaylistStatus.STALE);
	    return resultPlaylist;
	  }
	}
	Playlist readPlaylist = playlistReader.getPlaylist(this);
	resultPlaylist = readPlaylist;
	setStatus(PlaylistStatus.FRESH);
	AudioService.onPlaylistLoaded(readPlaylist);
      } catch (FileNotFoundException fileNotFoundException) {
	setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException iOException) {
	iOException.printStackTrace();
	setStatus(PlaylistStatus.ERROR_LOADING);
	resultPlaylist = null;
      }
    }
    return resultPlaylist;
  }

  /**
   * The status is also stored in preferences so the static helpers can query it without a service
   * instance.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus(STATUS_ID, newStatus);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_SAVED_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(INTENT_EXTRA_FILENAME_ID, filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor settingsEditor = settings.edit();
      if (settingsEditor != null) {
	settingsEditor.putString(key, status.name());
	// commit writes synchronously, so the status is stored before the broadcast that follows.
	settingsEditor.commit();
      }
    }
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null && settings.contains(STATUS_ID)) {
      // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
      // constant, for example after a constant is renamed.
      readStatus = PlaylistStatus.valueOf(settings.getString(STATUS_ID, PlaylistStatus.UNKNOWN.name()));
    }
    return readStatus;
  }

  private void broadcastError(String filename, String playlistIdentifier) {
    Intent intent = new Intent();
    intent.setAction(ERROR_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Reports the status set just before this call.
    intent.putExtra(INTENT_EXTRA_STATUS_ID, status.name());
    if (filename != null) {
      intent.putExtra(INTENT_EXTRA_FILENAME_ID, filename);
    }
    if (playlistIdentifier != null) {
      intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistIdentifier);
    }
    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING ||
		   status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING ||
		   status == PlaylistStatus.EXPANDING);
  }
}

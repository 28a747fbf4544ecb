/*
 * Runs playlist load, expand and save requests one at a time in the background and reports each
 * outcome as a local broadcast. CANCEL intents are caught in onStartCommand, which flags the
 * running loader or expander at once. The other actions are queued for onHandleIntent. Every
 * status change goes through setStatus, which keeps it in a volatile field and also writes its
 * name to private SharedPreferences, so the static getStatus, isLoading, isSaving and isExpanding
 * checks can read it from elsewhere. A loaded or expanded playlist is kept in a static field,
 * which EXPAND and SAVE then use as their input.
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

public class Audioplayer_1594820788_e17717e97d_PlaylistManager
  extends IntentService
{
  /**
   * NAME serves as both the SharedPreferences file name and the root of the action and broadcast
   * strings.
   */
  private static final String NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820788_e17717e97d.PlaylistManager";
  private static final String ACTION_PREFIX = NAME + ".action.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
  private static final String BROADCAST_PREFIX = NAME + ".broadcast.";
  /**
   * Extras use a different prefix from actions, so senders must build their keys from this exact
   * string.
   */
  private static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
  
  /**
   * Holds the loader for the load or save in progress and is replaced on each one; it is volatile
   * because onStartCommand and onDestroy mark it cancelled from outside the worker thread.
   */
  private volatile Playlist.PlaylistLoader storage;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistExpander builder;
  /**
   * Once a CANCEL sets this, nothing in this class clears it, so any later LOAD or EXPAND handled
   * by the same instance also reports cancellation.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1594820788_e17717e97d_PlaylistManager()
  {
    super("Audioplayer_1594820788_e17717e97d_PlaylistManager");
  }
  
  public static String getActionPrefix()
  {
    return NAME + ".";
  }
  
  /**
   * Returns the playlist only if the loader finished without being cancelled or failing and the
   * saved timestamp is within maxAgeMillis; zero or less accepts any age. Example: with a limit of
   * 1000 and a copy saved 2000 ms earlier, the status becomes STALE and the method returns null; a
   * timestamp in the future gives a negative age and is also rejected unless the limit is zero or
   * less.
   */
  private Playlist loadPlaylist(String targetFilename, long maxAgeMillis)
  {
    storage = new Playlist.PlaylistLoader();
    if (storage != null) {
      try
      {
        // The time is read before loading, so the time spent reading the file does not count
        // toward the age.
        long now = System.currentTimeMillis();
        storage.load(this, targetFilename);
        // A cancelled or failed load returns without changing the status, which stays LOADING; the
        // caller then checks the cancel flags.
        if ((storage.isCancelled()) || (storage.hasFailed())) {
          return null;
        }
        long age = now - storage.timestamp;
        if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis)))
        {
          Playlist playlist = storage.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is notified before the caller stores the playlist in currentPlaylist and
          // broadcasts it.
          AudioService.onPlaylistLoaded(playlist);
          return playlist;
        }
        setStatus(PlaylistStatus.STALE);
        return null;
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return null;
      }
      catch (IOException ioException)
      {
        // After an IOException the status is ERROR_LOADING and execution falls through to the
        // final null return.
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return null;
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  /**
   * commit() writes synchronously, so a getStatus call made right after this sees the new value.
   */
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences(NAME, MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }
  
  /**
   * The current status name goes with the error, so receivers can tell which step failed; the
   * filename and id extras are added only when they are non-null.
   */
  private void sendErrorBroadcast(String filename, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_PREFIX + "ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(errorIntent);
  }
  
  private void sendSavedBroadcast(String filename)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
    savedIntent.addCategory("android.intent.category.DEFAULT");
    savedIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
    broadcastManager.sendBroadcast(savedIntent);
  }
  
  /**
   * A null playlist or a null or empty filename goes straight to ERROR_SAVING. An IOException also
   * ends there, because only the success path returns early.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      storage = new Playlist.PlaylistLoader(playlist);
      if (storage == null) {
        return;
      }
      try
      {
        storage.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(filename);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(filename, null);
  }
  
  /**
   * Static, so the playlist outlives this service instance, which IntentService stops once its
   * queue is empty.
   */
  private static Playlist currentPlaylist;
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * A max age of 0 means a load started from this intent accepts a saved copy of any age.
   */
  static Intent newLoadIntent(Context context, String filename)
  {
    Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820788_e17717e97d_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
    loadIntent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }
  
  /**
   * Returns UNKNOWN when nothing has been stored yet; otherwise it parses the enum name written by
   * saveStatus.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences(NAME, MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      savedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return savedStatus;
  }
  
  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here, and isSaving also counts it as saving.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = getStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus savedStatus = getStatus(contextWrapper);
    return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  /**
   * A save in progress is left to finish. A loader that is running or pending is marked cancelled,
   * and a running or pending expander is cancelled.
   */
  @Override
  public void onDestroy()
  {
    if ((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isRunning()) || (storage.isPending()))) {
      storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((builder != null) && ((builder.isRunning()) || (builder.isPending()))) {
      builder.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * Runs on the IntentService worker thread, one intent at a time in arrival order.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
      // If the extra is absent, the limit falls back to 86400000 ms.
      long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      Playlist loaded = loadPlaylist(filename, maxAgeMillis);
      // Cancellation is checked even when a playlist was returned, so a CANCEL that arrives during
      // the load discards the result.
      if ((cancelled) || ((storage != null) && (storage.isCancelled())) || ((builder != null) && (builder.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }
      if (loaded != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // currentPlaylist is set before the broadcast, so receivers that call getPlaylist see the
        // new playlist.
        currentPlaylist = loaded;
        loadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        loadedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", loaded.id);
        broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      Intent notLoadedIntent = new Intent();
      notLoadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
      notLoadedIntent.addCategory("android.intent.category.DEFAULT");
      // The status sent here can be STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader
      // failed without throwing.
      notLoadedIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
      notLoadedIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
      broadcastManager.sendBroadcast(notLoadedIntent);
      return;
    }
    if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND builds on the current playlist; if there is none, it fails before reading any
      // extras.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      String playlistId = source.id;
      int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
      boolean saveAfterExpanding = false;
      // The expanded playlist is saved only when the flag is set and the filename is not empty.
      if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expanded = null;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, source.id);
        return;
      }
      else if (source != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander starts from the source id and name; the lines below copy the remaining
          // metadata and append the four resource arrays as tracks.
          builder = new Playlist.PlaylistExpander(source.id, source.name);
          if (builder != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            Playlist.PlaylistExpander playlistBuilder = builder;
            playlistBuilder.description = source.description;
            playlistBuilder.artwork = source.artwork;
            playlistBuilder.author = source.author;
            playlistBuilder.category = source.category;
            expanded = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Cancellation is checked before the null check, so a build cancelled midway reports
      // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
      if ((builder != null) && (builder.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (expanded == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      setStatus(PlaylistStatus.EXPANDED);
      // This call receives the expanded playlist; currentPlaylist is replaced only after it.
      AudioService.onPlaylistExpanded(expanded);
      Intent expandedIntent = new Intent();
      expandedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
      expandedIntent.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = expanded;
      expandedIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expanded.id);
      broadcastManager.sendBroadcast(expandedIntent);
      // The save runs after the broadcast, so receivers get PLAYLIST_EXPANDED before
      // PLAYLIST_SAVED or an error.
      if (saveAfterExpanding) {
        savePlaylist(expanded, filename);
      }
      return;
    }
    if (ACTION_SAVE.equals(action))
    {
      // Saves whatever currentPlaylist holds at this moment; if it is null, the result is
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
    }
    // CANCEL needs no work here: onStartCommand handles it before the intent is queued
  }
  
  /**
   * Runs on the main thread as each intent arrives, so a CANCEL takes effect while the worker is
   * still busy; the CANCEL intent is still passed to super and reaches onHandleIntent like any
   * other.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      cancelled = true;
      if (storage != null) {
        storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (builder != null) {
        builder.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}

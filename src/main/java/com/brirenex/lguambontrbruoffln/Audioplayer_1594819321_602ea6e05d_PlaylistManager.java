/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through in-process LocalBroadcastManager broadcasts. Each step records a
 * PlaylistStatus both in the status field and in private SharedPreferences, so the static
 * getStatus and is… helpers can read progress without a service instance. The playlist from a load
 * or expand is kept in the static currentPlaylist, which later expand and save requests read, so
 * those need a prior successful load or setPlaylist. Cancel intents are intercepted in
 * onStartCommand on the main thread and flag the running loader and expander.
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

public class Audioplayer_1594819321_602ea6e05d_PlaylistManager extends IntentService
{
  /**
   * Every action and broadcast name begins with PREFS_NAME plus a dot, the prefix getActionPrefix
   * returns; the extra keys use a different prefix.
   */
  private static final String ACTION_LOAD="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.action.CANCEL";
  private static final String BROADCAST_PLAYLIST_LOADED="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  /**
   * Age limit for a load intent with no max-age extra: 86,400,000 ms is 24 hours.
   */
  private static final long DEFAULT_MAX_AGE_MILLIS=86400000L;
  private static final String EXTRA_FILENAME="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_STATUS="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
  private static final String EXTRA_MAX_AGE_MILLISECS="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING="com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String PREFS_NAME="com.brirenex.lguambontrbruoffln.Audioplayer_1594819321_602ea6e05d.PlaylistManager";
  /**
   * Shared by every instance and the static accessors; replaced after each successful load or
   * expand and read by expand and save.
   */
  private static Playlist currentPlaylist=null;
  /**
   * loader, expander and status are volatile because the worker thread assigns them while
   * onStartCommand and onDestroy read them on the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel intent; a new service instance starts with it false.
   */
  private volatile boolean cancelled;
  /**
   * Assigned in onCreate; every broadcast helper depends on it.
   */
  private LocalBroadcastManager broadcastManager;
  private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1594819321_602ea6e05d_PlaylistManager()
  {
    super("Audioplayer_1594819321_602ea6e05d_PlaylistManager");
  }
  
  /**
   * Uses a max age of 0, so the file is accepted however old its timestamp is.
   */
  static Intent createLoadIntent(Context paramContext, String filename)
  {
    Intent localIntent = new Intent(ACTION_LOAD, null, paramContext, Audioplayer_1594819321_602ea6e05d_PlaylistManager.class);
    localIntent.putExtra(EXTRA_FILENAME, filename);
    localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return localIntent;
  }
  
  /**
   * Returns the loaded playlist, or null when the load was cancelled, failed, stale or threw; the
   * chosen status stays in status for the caller to broadcast.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    loader=new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (loader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // The clock is read before load, so age compares the saved timestamp with when loading
        // began.
        long now=System.currentTimeMillis();
        loader.load(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // Example: maxAgeMillis 86,400,000 and a timestamp 172,800,000 ms before now give an age
          // above the limit, so the result is STALE and null; a future timestamp gives a negative
          // age and is also STALE.
          long age=now - loader.timestamp;
          // A max age of zero or less disables the staleness check
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // AudioService is notified before onHandleIntent stores the playlist in currentPlaylist
          // and broadcasts it.
          localPlaylist = loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // A missing file is reported as NOT_FOUND; other I/O failures become ERROR_LOADING.
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the status last committed by any instance, or UNKNOWN if none is stored; valueOf throws
   * IllegalArgumentException if the stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  public static String getActionPrefix()
  {
    return PREFS_NAME + ".";
  }
  
  /**
   * Installs the playlist that later expand and save requests read, without going through a load.
   */
  static void setPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist=paramPlaylist;
  }
  
  /**
   * Needs a non-null playlist and non-empty filename; otherwise, or when save throws, it ends in
   * ERROR_SAVING and an error broadcast with that status and the filename.
   */
  private void savePlaylist(Playlist paramPlaylist, String filename)
  {
    if ((paramPlaylist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader=new Playlist.PlaylistLoader(paramPlaylist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * The field feeds broadcast extras and the committed preference feeds the static queries; commit
   * writes synchronously, so getStatus sees the value once this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status=paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void saveStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * EXTRA_STATUS carries the status set just before the call, so callers set the failure status
   * first; filename and playlist id are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(BROADCAST_ERROR);
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      localIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These checks read the persisted status, so they reflect the last step any instance recorded,
   * even after it has stopped.
   */
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager=LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is left alone while the status is SAVING so a save is not cut short; other pending
    // or running loads and expansions are cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
      loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    // ACTION_CANCEL also reaches here after onStartCommand, but matches no branch.
    if (paramIntent != null)
    {
      String action = paramIntent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = paramIntent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the 24-hour default applies; createLoadIntent always supplies 0.
        long maxAgeMillis = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Checked after loading, since the cancel flags are set from the main thread while load
          // runs.
          if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcast.addCategory("android.intent.category.DEFAULT");
              currentPlaylist=playlist;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            return;
          }
          // The status loadPlaylist left, such as STALE or NOT_FOUND, travels in EXTRA_STATUS.
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcast.addCategory("android.intent.category.DEFAULT");
          broadcast.putExtra(EXTRA_STATUS, status.name());
          broadcast.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcast);
          return;
        }
        // A null or empty filename is rejected without attempting a load.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // With no current playlist the request ends in ERROR_EXPANDING with neither filename nor
        // id.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          // Kept so error broadcasts name the playlist being expanded.
          String playlistId = sourcePlaylist.id;
          boolean saveAfterExpanding = false;
          // Each id defaults to 0 when its extra is missing; getStringArray throws
          // Resources.NotFoundException for an id that does not exist, so all four must be
          // supplied.
          int filesResId = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = paramIntent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test; savePlaylist later rejects it and reports
          // ERROR_SAVING.
          if ((!"".equals(filename)) && (paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
            saveAfterExpanding = true;
          }
          Playlist expandedPlaylist;
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            return;
          }
          else if (sourcePlaylist != null)
          {
            Resources localResources = getResources();
            if (localResources != null)
            {
              // Starts from the source id and name, then copies description, category, author and
              // artwork before the four arrays are added.
              expander=new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (expander != null)
              {
                String[] files = localResources.getStringArray(filesResId);
                String[] titles = localResources.getStringArray(titlesResId);
                String[] descriptions = localResources.getStringArray(descriptionsResId);
                String[] trackTypes = localResources.getStringArray(trackTypesResId);
                expander.description = sourcePlaylist.description;
                expander.category = sourcePlaylist.category;
                expander.author = sourcePlaylist.author;
                expander.artwork = sourcePlaylist.artwork;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A cancel from the main thread during building overrides any result returned.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // On success: status EXPANDED, AudioService notified, currentPlaylist replaced and
            // broadcast, then the optional save to filename.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory("android.intent.category.DEFAULT");
              currentPlaylist=expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(action))
      {
        // Saves whatever currentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, paramIntent.getStringExtra(EXTRA_FILENAME));
        return;
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // Cancel requests are handled here so they are not queued behind running work
    if ((paramIntent != null) && (ACTION_CANCEL.equals(paramIntent.getAction())))
    {
      // After flagging the work, stopSelf ends the service, and the intent still goes to
      // super.onStartCommand, which queues it like any other.
      cancelled=true;
      if (loader != null) {
        loader.state=Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }
}

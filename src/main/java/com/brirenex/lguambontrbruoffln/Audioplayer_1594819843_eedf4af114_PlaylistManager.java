/*
 * Loads, expands and saves playlists on the service's worker thread in response to LOAD, EXPAND
 * and SAVE intents, and reports each outcome through local broadcasts. A load reads a file through
 * Playlist.PlaylistLoader and stores the result in the static currentPlaylist. An expand rebuilds
 * currentPlaylist with tracks from string-array resources through Playlist.PlaylistExpander and
 * may then save it, while a save writes currentPlaylist to a file. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll it
 * through the static getStatus helpers. A CANCEL intent is intercepted in onStartCommand and flags
 * the running loader or expander.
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

public class Audioplayer_1594819843_eedf4af114_PlaylistManager extends IntentService
{
  public Audioplayer_1594819843_eedf4af114_PlaylistManager()
  {
    super("Audioplayer_1594819843_eedf4af114_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent aimed at this service. The maximum age of 0 turns off the staleness check
   * in loadPlaylist, so any readable file is accepted however old it is.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent localIntent = new Intent("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.action.LOAD", null, context, Audioplayer_1594819843_eedf4af114_PlaylistManager.class);
    localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
    localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the status last persisted by setStatus from the same preferences file, and reports
   * UNKNOWN when no STATUS key is stored. Because the value lives in preferences, any component
   * can read it, not only this service instance.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus1 = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager", MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus1 = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus1;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    if (getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }
  
  /**
   * True for LOADING or EXPANDING; isSavingOrExpanding below applies the same test to SAVING or
   * EXPANDING.
   */
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    if ((localPlaylistStatus != PlaylistStatus.LOADING) && (localPlaylistStatus != PlaylistStatus.EXPANDING)) {
      return false;
    }
    return true;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    if ((localPlaylistStatus != PlaylistStatus.SAVING) && (localPlaylistStatus != PlaylistStatus.EXPANDING)) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns the loaded playlist, or null when the load was cancelled, failed or stale, or the file
   * was missing or unreadable. Missing and unreadable files set NOT_FOUND and ERROR_LOADING. A
   * cancelled or failed loader returns null without touching the status, which leaves it at the
   * LOADING set by onHandleIntent.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist localPlaylist = null;   
    // Kept in the field rather than a local so that onStartCommand and onDestroy, on the main
    // thread, can mark this load as cancelled while it runs.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try
      {
        // The clock is read before loading, so age is measured from when the load started.
        // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is
        // 90000000, which exceeds the limit, so the status becomes STALE and null is returned.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          long age = now - loader.timestamp;
          // A positive maximum age rejects playlists older than it (or dated in the future)
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          // AudioService is told about the playlist before onHandleIntent stores it in
          // currentPlaylist and broadcasts PLAYLIST_LOADED.
          localPlaylist = loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return localPlaylist;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
    }
    return localPlaylist;
  }
  
  /**
   * Writes the playlist through a PlaylistLoader that wraps it. A null playlist or a null or empty
   * filename is refused with ERROR_SAVING and an error broadcast carrying the filename.
   */
  private void savePlaylist(Playlist paramPlaylist, String filename)
  {
    if ((paramPlaylist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Stored in the shared loader field; onDestroy checks for status SAVING so that it leaves this
    // loader alone.
    loader = new Playlist.PlaylistLoader(paramPlaylist);
    if (loader == null) {
      return;
    }
    try
    {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * commit writes synchronously, so the status is stored before the worker thread moves on, and a
   * caller of getStatus sees it.
   */
  private void saveStatus(String key, PlaylistStatus ps)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit(); 
      if (localEditor != null)
      {
        localEditor.putString(key, ps.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Every status change goes through here so the field and the stored copy agree. broadcastError
   * and the NOT_LOADED broadcast read the field, so setStatus must run before them.
   */
  private void setStatus(PlaylistStatus ps)
  {
    status = ps;
    saveStatus("STATUS", status);
  }
  
  /**
   * Written by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
   * hence volatile. Once set, it stays true for the life of this service instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Static, so it outlives each service instance and is shared with callers through
   * getCurrentPlaylist and setCurrentPlaylist. EXPAND and SAVE both act on whatever it holds.
   */
  private static Playlist currentPlaylist = null;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Common prefix shared by this service's action and broadcast names.
   */
  public static String getActionPrefix()
  {
    return "com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.";
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
    localBroadcastManager.sendBroadcast(localIntent);
  }
  
  /**
   * The error broadcast carries the current status name, so receivers can tell which step failed.
   * filename and playlistId are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {  
    	localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
    	localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    localBroadcastManager.sendBroadcast(localIntent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Obtained here because every broadcast path uses it, and onHandleIntent only runs after
    // onCreate.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    // A loader that is saving is not cancelled, so a save under way can finish. A running or
    // pending load or expansion is flagged as cancelled.
    if ((status != PlaylistStatus.SAVING) && (loader != null))
    {
      if ((loader.isRunning()) || (loader.isPending())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if ((expander != null) && 
      ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  /**
   * Runs on the IntentService worker thread, one intent at a time. Unknown actions, including the
   * queued CANCEL intent, pass through without effect.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
      // Without the extra the limit defaults to 86400000 ms. createLoadIntent always passes 0,
      // which disables the check.
      long maxAgeMillis = intent.getLongExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      Playlist localPlaylist = null; 
      if ((filename != null) && (!"".equals(filename)))
      {
        localPlaylist = loadPlaylist(filename, maxAgeMillis);
        // A CANCEL that arrived during the load, or a loader or expander already marked cancelled,
        // turns the outcome into CANCELLED_LOADING even when a playlist was read.
        if ((!cancelled) && (
          (loader == null) || 
          (!loader.isCancelled())) && (
          (expander == null) || 
          (!expander.isCancelled())))
        {
          if (localPlaylist != null)
          {
            if (localPlaylist != null)
            {
              Intent localIntent = new Intent();
              localIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.broadcast.PLAYLIST_LOADED");
              localIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = localPlaylist;
              localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
              localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
              localBroadcastManager.sendBroadcast(localIntent);
            }
          }
          else
          {
            // A null result reports whatever status loadPlaylist left, such as STALE, NOT_FOUND,
            // ERROR_LOADING, or LOADING when the loader failed.
            Intent localIntent = new Intent();
            localIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", status.name());
            localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
            localBroadcastManager.sendBroadcast(localIntent);
          }
        }
        else {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
      }
      else
      {
        // A null or empty filename never reaches the loader.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      }
    }
    else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on the playlist already loaded or set. With none, ERROR_EXPANDING is
      // broadcast with no ids.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist != null)
      {
        String id = sourcePlaylist.id;
        int filesId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
        
        // Saving after expanding needs both a filename that is not the empty string and the
        // SAVE_AFTER_EXPANDING flag set to true. A null filename passes the first test and is then
        // refused by savePlaylist.
        boolean saveAfterExpanding = !"".equals(fileName);
        Resources localResources;
        if ((saveAfterExpanding) && (intent.getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
          saveAfterExpanding = true;
        } else {
          saveAfterExpanding = false;
        }
        Playlist expandedPlaylist = null;
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          return;
        }
        else {
          if (sourcePlaylist != null)
          {
            localResources = getResources();
            if (localResources != null)
            {
              // The expander starts from the source playlist's id and name and copies its
              // description, artwork, author and category. It then appends the four resource
              // arrays as tracks.
              expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (expander != null)
              {
                String[] allResFiles = localResources.getStringArray(filesId);
                String[] allResTitles = localResources.getStringArray(titlesId);
                String[] allResDescs = localResources.getStringArray(descriptionsId);
                String[] allResTypes = localResources.getStringArray(trackTypesResId);
                
                expander.description = sourcePlaylist.description;
                expander.artwork = sourcePlaylist.artwork;
                expander.author = sourcePlaylist.author;
                expander.category = sourcePlaylist.category;
                expandedPlaylist = expander.addTracks(allResFiles, allResTitles, allResDescs, allResTypes).build();
              }
            }
          }
        }
        // A CANCEL received while tracks were being added is checked only after build returns, and
        // it discards the result.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, id);
          return;
        }
        if (expandedPlaylist != null)
        {
          // On success, AudioService is told first; then currentPlaylist is replaced by the
          // expanded playlist and PLAYLIST_EXPANDED is sent.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expandedPlaylist;
            localIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            localBroadcastManager.sendBroadcast(localIntent);
          }
          // The save uses the expanded playlist directly and reports SAVED or ERROR_SAVING through
          // its own broadcasts.
          if (saveAfterExpanding)
            savePlaylist(expandedPlaylist, fileName);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, id);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
    }
    // A separate if rather than an else-if, but an action can match only one branch, so an EXPAND
    // never also saves here.
    if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
      // Saves whatever currentPlaylist holds; with none, savePlaylist reports ERROR_SAVING.
      savePlaylist(currentPlaylist, filename);
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore takes
    // effect while an earlier intent is still being handled, instead of waiting behind it.
    if ((paramIntent != null) && ("com.brirenex.lguambontrbruoffln.Audioplayer_1594819843_eedf4af114.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
    return super.onStartCommand(paramIntent, flags, startId);
  }
  
  /**
   * Lets other code replace the playlist that EXPAND and SAVE operate on.
   */
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
}

/*
 * Runs playlist work as queued intents on a background worker: LOAD reads a playlist file, EXPAND
 * builds a new playlist from string-array resources on top of the current one, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, so the static helpers can read the latest state from any component
 * that has a context. Results reach the rest of the app through local broadcasts and through the
 * static current playlist, which LOAD and EXPAND replace and EXPAND and SAVE read. A CANCEL intent
 * is acted on in onStartCommand on the main thread by flagging the service and marking the active
 * loader or expander cancelled. The worker checks those flags once its call returns.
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

/**
 * IntentService hands each intent to onHandleIntent one at a time on its worker thread, so LOAD,
 * EXPAND and SAVE never overlap within one instance.
 */
public class Audioplayer_1594818918_98216583d8_PlaylistManager extends IntentService
{
  /**
   * Set in onCreate, which runs before any intent is delivered; every broadcast method relies on
   * it being non-null.
   */
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * These fields are written on the main thread by onStartCommand and onDestroy and read on the
   * worker thread, hence volatile.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Static, so the playlist outlives each service instance and is shared with the static
   * accessors.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1594818918_98216583d8_PlaylistManager()
  {
    super("Audioplayer_1594818918_98216583d8_PlaylistManager");
  }

  /**
   * Max age 0 means the file is accepted however old its timestamp; an intent without this extra
   * gets the one-day default (86400000 ms) in onHandleIntent.
   */
  static Intent createLoadIntent(Context ctx, String fileName)
  {
    Intent intent = new Intent("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.LOAD", null, ctx, Audioplayer_1594818918_98216583d8_PlaylistManager.class);
    intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the playlist only on success, after setting FRESH and telling AudioService. Returns
   * null after a cancelled or failed load, a stale file (STALE), a missing file (NOT_FOUND) or
   * another IO error (ERROR_LOADING). The new loader replaces this.loader so that CANCEL and
   * onDestroy can reach the running load.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    Playlist result = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // Taken before loading, so the age is measured from when the load began.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
        {
          return result;
        }
        long lastChanged = this.loader.timestamp;
        // Example: maxAge 86400000 and a file changed 90000000 ms before now give age 90000000 >
        // maxAge, so the result is STALE. A timestamp later than now gives a negative age, which
        // is also treated as stale.
        long age = now - lastChanged;
        // a max age of zero or less disables the staleness check
        if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
        {
          setStatus(PlaylistStatus.STALE);
          return result;
        }

        result = this.loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(result);
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }
  
  /**
   * Reads the status persisted by setStatus, so it works without a reference to the service;
   * returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper c)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences preferences = c.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }
  
  @Override
  public void onDestroy()
  {
    // While status is SAVING the loader is the one writing the file, so it is left alone; a
    // pending or running load is marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
    {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
    {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Matches the start of the action strings this service accepts and broadcasts.
   */
  public static String getActionPrefix()
  {
    return "com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist currentPlaylist)
  {
    Audioplayer_1594818918_98216583d8_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * Reports ERROR_SAVING with an error broadcast for a null playlist or a null or empty file name.
   * Otherwise it writes through a new loader wrapping the playlist, which replaces this.loader,
   * and broadcasts PLAYLIST_SAVED on success.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
    else
    {
      setStatus(PlaylistStatus.SAVING);

      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
    }
  }

  /**
   * The single place that changes status: it updates the field and persists the value
   * synchronously with commit(), so the static readers see it at once. It must run before
   * broadcastError, which sends the current status.
   */
  private void setStatus(PlaylistStatus s)
  {
    this.status = s;
    saveStatus("STATUS", s);
  }

  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Runs on the main thread as each intent arrives, before the intent is queued, so CANCEL takes
   * effect while a job is still running. The cancelled flag stays set for the life of this
   * instance, so later LOAD and EXPAND jobs on it also end as cancelled.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.loader != null)
        {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null)
        {
          this.expander.cancel();
        }
        stopSelf();
      }
    }

    // The CANCEL intent is still passed on, so it also reaches onHandleIntent, where it does
    // nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  static boolean isExpanding(ContextWrapper c)
  {
    return readStatus(c) == PlaylistStatus.EXPANDING;
  }

  private void saveStatus(String key, PlaylistStatus s)
  {
    SharedPreferences preferences = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, s.name());
        editor.commit();
      }
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  /**
   * Sends the status name that is current at call time; the file name and playlist id are added
   * only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
    {
      intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper c)
  {
    PlaylistStatus status = readStatus(c);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper c)
  {
    PlaylistStatus status = readStatus(c);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.LOAD".equals(action))
      {
        // Set first, so the static readers report LOADING for the whole job, including the
        // empty-name case that ends in ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);

        String fileName = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
        long maxAge = intent.getLongExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }

        Playlist playlist = loadPlaylist(fileName, maxAge);
        // A load counts as cancelled if the service flag, the loader or the expander says so. Then
        // CANCELLED_LOADING replaces whatever loadPlaylist set, even when a playlist was read.
        if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
        {
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              // Stored before the broadcast is sent, so receivers that call getCurrentPlaylist get
              // this playlist.
              setCurrentPlaylist(playlist);
              broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
              broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
          else
          {
            // A null result that was not cancelled: the status sent is the one loadPlaylist left,
            // such as STALE or NOT_FOUND.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
            broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
        }
      }
      else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.EXPAND".equals(action))
      {
        Playlist newPlaylist = null;
        setStatus(PlaylistStatus.EXPANDING);
        Playlist currentPlaylist = getCurrentPlaylist();
        if (currentPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else
        {
          // Kept so that the error broadcasts name the playlist being expanded.
          String oldPlaylistId = currentPlaylist.id;

          // Each resource id extra must name a string-array resource; a missing extra yields 0.
          int filesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
          boolean saveAfterExpanding = false;
          // A null file name passes this test, so the save flag is read and savePlaylist reports
          // ERROR_SAVING. Only an empty name skips saving.
          if (!"".equals(fileName))
          {
            saveAfterExpanding = intent.getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          }
          else if (currentPlaylist != null)
          {
            Resources r = getResources();
            if (r != null)
            {
              this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
              if (this.expander != null)
              {
                String[] files = r.getStringArray(filesResId);
                String[] titles = r.getStringArray(titlesResId);
                String[] descriptions = r.getStringArray(descriptionsResId);
                String[] trackTypes = r.getStringArray(trackTypesResId);
                // The current playlist's metadata is copied onto the expander before the tracks
                // from the four arrays are added and the playlist is built.
                this.expander.category = currentPlaylist.category;
                this.expander.author = currentPlaylist.author;
                this.expander.description = currentPlaylist.description;
                this.expander.artwork = currentPlaylist.artwork;
                newPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Checked after building, so a cancel that arrives during expansion discards the result
          // and leaves the current playlist unchanged.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylistId);
            return;
          }

          if (newPlaylist != null)
          {
            // AudioService is told before the current playlist is replaced and PLAYLIST_EXPANDED
            // is sent. Saving, when requested, comes last and moves the status on to SAVED or
            // ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(newPlaylist);
            if (newPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory("android.intent.category.DEFAULT");
              setCurrentPlaylist(newPlaylist);
              broadcastIntent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
              this.broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding)
            {
              savePlaylist(newPlaylist, fileName);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldPlaylistId);
          }
        }
      }
      else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again itself; a null current playlist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594818918_98216583d8.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancellation is handled in onStartCommand
      }
    }
  }
}

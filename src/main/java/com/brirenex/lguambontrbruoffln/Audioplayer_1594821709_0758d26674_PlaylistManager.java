/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * as a local broadcast. Each step also writes a status to shared preferences, so other components
 * can query progress through the static helpers without a service instance. A load keeps its
 * result in the static currentPlaylist. An expand builds a new playlist from currentPlaylist plus
 * tracks taken from string-array resources, and a save writes currentPlaylist. Cancel requests are
 * handled in onStartCommand, which sets flags the worker checks after each operation returns.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brirenex.lguambontrbruoffln.Playlist.PlaylistExpander;
import com.brirenex.lguambontrbruoffln.Playlist.PlaylistLoader;
import com.brirenex.lguambontrbruoffln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1594821709_0758d26674_PlaylistManager extends IntentService
{
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while the worker
	 * thread replaces them, letting a cancel reach the job that is running.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives the service between intents: a load or an expand sets it, and later
	 * expand and save intents read it.
	 */
	private static Playlist currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager; 
	
	private static final String PREFIX = 
		"com.brirenex.lguambontrbruoffln.Audioplayer_1594821709_0758d26674.PlaylistManager";
	public static final String LOAD_ACTION = PREFIX + ".action.LOAD";
	public static final String SAVE_ACTION = PREFIX + ".action.SAVE";
	public static final String EXPAND_ACTION = PREFIX + ".action.EXPAND";
	public static final String CANCEL_ACTION = PREFIX + ".action.CANCEL";
	public static final String FILENAME_EXTRA = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
	public static final String MAX_AGE_MILLISECS_EXTRA = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String FILES_RES_ID_EXTRA =
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID"; 	
	public static final String TITLES_RES_ID_EXTRA =
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID"; 	
	public static final String DESCRIPTIONS_RES_ID_EXTRA =
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; 	
	public static final String TRACK_TYPES_RES_ID_EXTRA =
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID"; 	
	public static final String STATUS_EXTRA = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
	public static final String PLAYLIST_ID_EXTRA = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";  
	public static final String SAVE_AFTER_EXPANDING_EXTRA = 
		"com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_LOADED_ACTION = 
		PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION =
		PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED_ACTION = 
		PREFIX + ".broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED_ACTION =
		PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_ACTION = 
		PREFIX + ".broadcast.ERROR";
	private static final String STATUS_SP = 
		PREFIX;
	private static final String STATUS_KEY = "STATUS";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms; used only when a load intent omits the max-age extra.
	 */
	private static final long AGE_ONE_DAY = 86400000L;
	
	public Audioplayer_1594821709_0758d26674_PlaylistManager()
	{
		super("Audioplayer_1594821709_0758d26674_PlaylistManager");
	}
	
	/**
	 * Passes a max age of 0, which loadPlaylist treats as no limit, so intents built here never
	 * take the one-day default.
	 */
	static Intent loadIntent(Context context, String fileName)
	{
		Intent i = new Intent(LOAD_ACTION, null, context, Audioplayer_1594821709_0758d26674_PlaylistManager.class);
		i.putExtra(FILENAME_EXTRA, fileName);
		i.putExtra(MAX_AGE_MILLISECS_EXTRA, 0l);
		return i;
	}
	
	private Playlist loadPlaylist(String fn, long maxAge)
	{
		Playlist result = null;
		// Also stored in the field so a cancel arriving mid-load can mark this loader cancelled.
		PlaylistLoader ploader = loader = new PlaylistLoader();
		
		if(ploader != null)
		{
			PlaylistStatus s;
			try
			{
				// Taken before loading, so age is measured from the start: ms 1,000,000 and
				// timestamp 900,000 give age 100,000, well under one day. A negative age (a
				// timestamp in the future) counts as stale.
				long ms = System.currentTimeMillis();				
				ploader.load(this, fn);
				
				// On cancel or failure without an exception, result stays null and the status is
				// left as the caller set it; onHandleIntent decides what to report.
				if(!ploader.isCancelled() && !ploader.hasFailed())
				{
					long age = ms - ploader.timestamp;
					// a non-positive maxAge accepts a playlist of any age
					if(maxAge > 0 && (age < 0 || age > maxAge))
					{
						// Returns null, and onHandleIntent then sends PLAYLIST_NOT_LOADED carrying
						// STALE.
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					result = ploader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
				return result;
			}
			catch(FileNotFoundException fnf)
			{
				s = PlaylistStatus.NOT_FOUND;
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				s = PlaylistStatus.ERROR_LOADING;
			}
		
			setStatus(s);
		}
		
		return result;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws if the stored string is not a
	 * constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = 
			context.getSharedPreferences(STATUS_SP, Context.MODE_PRIVATE);
		
		if(sp != null)
		{
			if(sp.contains(STATUS_KEY))
			{
				result = PlaylistStatus.valueOf(
					sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	public static String getPrefix()
	{
		return PREFIX + ".";
	}
	
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}
	
	/**
	 * A null playlist or a null/empty name skips the write and ends in ERROR_SAVING. The name is
	 * put in the error broadcast only if it is non-null.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if(playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces any load-mode loader; onDestroy leaves it running while the status is
			// SAVING.
			loader = new PlaylistLoader(playlist);
			
			if(loader == null)
			{
				return;
			}
			
			try
			{
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The field feeds the status extras of broadcasts, and the stored copy serves readStatus for
	 * other components.
	 */
	private void setStatus(PlaylistStatus s)
	{
		status = s;
		
		storeStatus(STATUS_KEY, s);
	}
	
	private void broadcastSaved(String fileName)
	{
		Intent i = new Intent();
			
		i.setAction(PLAYLIST_SAVED_ACTION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(FILENAME_EXTRA, fileName);
		
		broadcastManager.sendBroadcast(i);					
	}
	
	private void storeStatus(String k, PlaylistStatus v)
	{
		SharedPreferences sp = 
			getSharedPreferences(STATUS_SP, Context.MODE_PRIVATE);
		
		if(sp != null)
		{
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null)
			{
				ed.putString(k, v.name());
				// commit writes synchronously, so a receiver calling readStatus after the
				// broadcast sees this value.
				ed.commit();
			}
		}
	}
	
	private void broadcastError(String fileName, String playlistId)
	{
		Intent i = new Intent();
			
		i.setAction(ERROR_ACTION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever setStatus recorded last, so callers set the failure status before
		// calling this.
		i.putExtra(STATUS_EXTRA, status.name());

		if(fileName != null)
		{
			i.putExtra(FILENAME_EXTRA, fileName);
		}
		
		if(playlistId != null)
		{
			i.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		
		broadcastManager.sendBroadcast(i);		
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	@Override
    	public void onCreate() 
	{
		super.onCreate();
		// Every broadcast helper dereferences this, so no intent can be handled before onCreate.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A save is left to finish, while a pending or running load is marked cancelled; the
		// expander is cancelled either way.
		if(status != PlaylistStatus.SAVING)
		{
			if(loader != null)
			{
				if(loader.isRunning() || loader.isPending())
				{
					loader.state = LoaderState.CANCELLED;
				}
			}
		}
		
		if(this.expander != null)
		{
			if(expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}			
		}
		
		super.onDestroy();
	}
	
	@Override
    	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null)
		{
			final String action = intent.getAction();
			
			if(LOAD_ACTION.equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				String fn = intent.getStringExtra(FILENAME_EXTRA);				
				// A missing extra means one day; an explicit 0 means any age.
				long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 
					AGE_ONE_DAY);

				if(fn == null || "".equals(fn))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fn, null);
				}
				else
				{
					Playlist result = loadPlaylist(fn, maxAge);
					
					// Checked after loading returns, so a cancel overrides even a successful
					// result.
					if(cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fn, null);
					}
					else if(result == null)
					{
						// Its status extra tells STALE, NOT_FOUND or ERROR_LOADING apart; it stays
						// LOADING if the loader failed without throwing.
						Intent i = new Intent();
							
						i.setAction(PLAYLIST_NOT_LOADED_ACTION);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(STATUS_EXTRA, status.name());
						i.putExtra(FILENAME_EXTRA, fn);
						
						broadcastManager.sendBroadcast(i);					
					}
					else if(result != null)
					{
						Intent i = new Intent();
						
						i.setAction(PLAYLIST_LOADED_ACTION);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before broadcasting so receivers and later expand or save intents
						// find the loaded playlist.
						currentPlaylist = result;
						i.putExtra(FILENAME_EXTRA, fn);
						i.putExtra(PLAYLIST_ID_EXTRA, result.id);
						
						broadcastManager.sendBroadcast(i);
					}
				}
			}
			else if(EXPAND_ACTION.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist; its id is kept for error broadcasts after
				// expansion.
				Playlist base = currentPlaylist;
				
				if(base != null)
				{
					final String basePlaylistId = base.id;
					Playlist result = null;
					// Omitted resource extras default to 0.
					int fRid = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int tRid = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int dRid = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					int ttRid = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					String fn = intent.getStringExtra(FILENAME_EXTRA);
					boolean saveAfter = false;
					
					// A null name still passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					if(!"".equals(fn))
					{
						saveAfter = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, 
							false);
					}	
					
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, base.id);
						return;
					}
					else if(base != null)
					{
						Resources r = this.getResources();
						
						if(r != null)
						{
							expander = 
								new PlaylistExpander(base.id, base.name);
							
							if(expander != null)
							{
								String[] files = r.getStringArray(fRid);
								String[] titles = r.getStringArray(tRid);
								String[] desc = r.getStringArray(dRid);
								String[] trackTypes = r.getStringArray(ttRid);
								
								// The id and name go to the constructor, and the other metadata is
								// copied so the expanded playlist keeps the base details.
								expander.description = base.description;
								expander.category = base.category;
								expander.author = base.author;
								expander.artwork = base.artwork;
								
								result = expander.addTracks(files, titles, desc, trackTypes).build();
							}
						}
					}

					// expander is null only when getResources returned null; result is then null
					// too, which gives ERROR_EXPANDING.
					if(expander == null || !expander.isCancelled())
					{
						if(result == null)
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, basePlaylistId);
						}
						else
						{
							setStatus(PlaylistStatus.EXPANDED);
							// This receives the expanded result.
							AudioService.onPlaylistExpanded(result);
							
							if(result != null)
							{
								Intent i = new Intent();
									
								i.setAction(PLAYLIST_EXPANDED_ACTION);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced so that a following save writes the expanded playlist.
								currentPlaylist = result;
								i.putExtra(PLAYLIST_ID_EXTRA, result.id);							
								broadcastManager.sendBroadcast(i);					
							}
							
							if(saveAfter)
							{
								// Runs after the expanded broadcast, so the status goes EXPANDED,
								// then SAVING, then SAVED or ERROR_SAVING.
								savePlaylist(result, fn);
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}
			else if(SAVE_ACTION.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the last load or expand left here; null ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra(FILENAME_EXTRA);
				savePlaylist(playlist, fileName);
			}
			else if(CANCEL_ACTION.equals(action)) 
			{
				// cancellation is handled in onStartCommand
			}
		}
	}	

	/**
	 * Runs on the main thread as each intent arrives, so a cancel takes effect while the worker is
	 * still busy. onHandleIntent handles intents only in queue order.
	 */
	@Override
    public int onStartCommand(Intent i, int flags, int sId)
    {
		if(i != null)
		{
			String action = i.getAction();
			
			if(CANCEL_ACTION.equals(action))
			{
				// Read once into a local so the check and the assignment see the same loader even
				// if the worker replaces the field.
				PlaylistLoader pl = loader;
				
				cancelled = true;
				
				if(pl != null)
				{
					pl.state = LoaderState.CANCELLED;
				}
								
				if(this.expander != null)
				{
					expander.cancel();
				}
				
				this.stopSelf(); 
			}
		}
		
        return super.onStartCommand(i, flags, sId); 
    }	

}

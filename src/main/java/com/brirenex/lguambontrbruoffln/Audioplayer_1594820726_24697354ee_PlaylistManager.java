/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. Each step records its
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so static helpers such
 * as isExpanding can check progress from any Context without a service instance. A loaded or
 * expanded playlist is kept in the static currentPlaylist, which ACTION_EXPAND reads as its source
 * and ACTION_SAVE writes out, so a load or expand has to come first. ACTION_CANCEL is acted on in
 * onStartCommand, before the intent is queued, by flagging and stopping the running loader or
 * expander.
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

public class Audioplayer_1594820726_24697354ee_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names all begin with the getActionPrefix() text; the extra keys use a
	 * shorter prefix and do not.
	 */
	static final String ACTION_LOAD = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.action.CANCEL";

	static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager.broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";	
	static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";	
	
	static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFKEY_STATUS = "STATUS";

	/**
	 * 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms. Used only when a load intent has no max-age
	 * extra; newLoadIntent always supplies 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private LocalBroadcastManager broadcastManager; 
	
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read or
	 * set them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	private volatile boolean cancelled;
	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue is
	 * empty, and so other classes can read it through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;


	/**
	 * Held in fields so cancel and onDestroy can reach the task in progress; savePlaylist reuses
	 * playlistLoader for writing.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	public Audioplayer_1594820726_24697354ee_PlaylistManager() {
		super("Audioplayer_1594820726_24697354ee_PlaylistManager");
	}


	/**
	 * Builds a load request with a max age of 0, so loadPlaylist accepts the stored playlist
	 * however old its timestamp is.
	 */
	static Intent newLoadIntent(Context context, String filename) { 		
		
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594820726_24697354ee_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Returns the playlist only when the loader finishes uncancelled and without failure and its
	 * timestamp is within maxAgeMillis of now, also telling AudioService; otherwise returns null
	 * with status STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader was cancelled
	 * or failed without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		// Start loading the playlist from file.
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {

			try {

				// Sampled before load, so the age is measured against the moment loading started.
				long timeNow = System.currentTimeMillis();
				
				playlistLoader.load(this, filename);
			
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {

					long age = timeNow - playlistLoader.timestamp; 

					// Example: maxAgeMillis 86,400,000 and a timestamp 7,200,000 ms old gives
					// FRESH; a timestamp later than timeNow makes age negative and gives STALE;
					// maxAgeMillis 0 skips the check entirely.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {   

						playlist = playlistLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told before onHandleIntent checks for cancellation, so
						// it can receive a playlist whose load is then reported as
						// CANCELLED_LOADING.
						AudioService.onPlaylistLoaded(playlist);						
					}					
					else {

						setStatus(PlaylistStatus.STALE);
					}
				}

			} catch (FileNotFoundException e) {

				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {

				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}

		return playlist;
	}


	
	/**
	 * Reads the status last stored by setStatus, or UNKNOWN when none was ever stored.
	 * Enum.valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = ctx.getSharedPreferences(getSharedPreferencesFileName(), Context.MODE_PRIVATE);

		if (sharedPreferences != null) {

			if (sharedPreferences != null && sharedPreferences.contains(PREFKEY_STATUS)) {

				String statusStr = sharedPreferences.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name());

				status = PlaylistStatus.valueOf(statusStr);
			}
		}

		return status;		
	}
	

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}


	static void setCurrentPlaylist(Playlist playlist) {

		Audioplayer_1594820726_24697354ee_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper ctx) {

		return (readStatus(ctx) == PlaylistStatus.EXPANDING);		
	}	

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {

		PlaylistStatus status = readStatus(ctx);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {

		PlaylistStatus status = readStatus(ctx);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);		
	}

	private static String getSharedPreferencesFileName() {

		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594820726_24697354ee.PlaylistManager";
	}


	/**
	 * Equals the shared-preferences file name plus a dot, which is how every ACTION_ and
	 * BROADCAST_ constant above begins.
	 */
	public static String getActionPrefix() {

		return getSharedPreferencesFileName() + ".";
	}



	@Override
	public void onCreate() {

		super.onCreate();

		broadcastManager  = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {  

		if (status != PlaylistStatus.SAVING) {

			// If we are currently saving a file, allow it to complete.
			
			// Cancel loading if it is in progress			
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {

				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}	

		// Cancel expanding if it is in progress			
		if ((playlistExpander != null) 
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {

			playlistExpander.cancel();
		}

		super.onDestroy();
	}    

	// Stop the service if we get called with a cancel intent 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread as each intent arrives, before IntentService queues it for
		// onHandleIntent, so a cancel takes effect while the worker is still busy with an earlier
		// request.
		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) { 

				cancelled = true;

				// a: Try to cancel immediately if in progress
				if (playlistLoader != null) {

					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {

					playlistExpander.cancel();
				}

				// b: Stop the service 
				stopSelf();
			}
		}

		// The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}





	/**
	 * Handles one intent at a time on the worker thread; each branch sets its starting status
	 * first so readStatus callers can see progress while it runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {  

				setStatus(PlaylistStatus.LOADING);

				// Extract the filename from the parameters 				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// An empty or missing filename is rejected before any file access; the error
				// broadcast carries ERROR_LOADING and has no filename extra when it was null.
				if ((filename == null) || "".equals(filename)) { 

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}				
				else {

					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation wins over a loaded playlist: status becomes CANCELLED_LOADING
					// even if loadPlaylist already set FRESH and currentPlaylist is left as it
					// was.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) 
							|| (playlistExpander != null && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else if (playlist != null) {

						if (playlist != null) {

							
							setCurrentPlaylist(playlist);

							// Broadcast the playlist loaded message
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcastManager.sendBroadcast(broadcastIntent);
						}					
					}	
					else {

						// The status extra tells receivers why nothing was loaded: STALE,
						// NOT_FOUND, ERROR_LOADING, or LOADING when the loader failed without
						// throwing.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}

			} 
			else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);				

				// Snapshot of the static field; the expansion builds a new playlist from its id,
				// name and metadata plus tracks from four string-array resources.
				final Playlist sourcePlaylist = currentPlaylist;

				Playlist targetPlaylist = null;	

				String sourcePlaylistId = null;

				if (sourcePlaylist != null) {

					sourcePlaylistId = sourcePlaylist.id;

					// Extract the string array resource ids arrays from the parameters 
					final int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);

					boolean autoSave = false;					

					// A null filename also passes this test, so with the save flag set the later
					// savePlaylist call ends in ERROR_SAVING.
					if (!"".equals(filename)) { // non-blank filename and save flag => auto save 

						final boolean savePlaylistAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

						if (savePlaylistAfterExpanding) {

							autoSave = true;
						}
					}

					// Checked once before expansion starts; a cancel arriving during addTracks is
					// caught through playlistExpander.isCancelled below.
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, sourcePlaylist.id);
						return;
					}	
					else if (sourcePlaylist != null) {

						Resources res = getResources();

						if (res != null) {

							// Create the playlist expander object
							playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

							if (playlistExpander != null) { 								

								// Get the resource arrays from the resources and expand the playlist 

								String[] filesArr = res.getStringArray(playlistFilesResId);
								String[] titlesArr = res.getStringArray(playlistTitlesResId);
								String[] descriptionsArr = res.getStringArray(playlistDescriptionsResId);
								String[] trackTypesArr = res.getStringArray(trackTypesResId);

								playlistExpander.author = sourcePlaylist.author;
								playlistExpander.description = sourcePlaylist.description;
								playlistExpander.category = sourcePlaylist.category;
								playlistExpander.artwork = sourcePlaylist.artwork;

								targetPlaylist = playlistExpander.addTracks(filesArr, titlesArr, descriptionsArr, trackTypesArr).build();
							}
						}
					}

					// A cancelled expander is reported as CANCELLED_EXPANDING even if build
					// returned a playlist; a null result without cancellation is ERROR_EXPANDING.
					if (playlistExpander != null && playlistExpander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, sourcePlaylistId);
					}
					else if (targetPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);		

						// AudioService receives the expanded playlist. currentPlaylist is replaced
						// by the target only afterwards.
						AudioService.onPlaylistExpanded(targetPlaylist);
						
						if (targetPlaylist != null) {


							// Broadcast the playlist expanded message
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrentPlaylist(targetPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, targetPlaylist.id);

							broadcastManager.sendBroadcast(broadcastIntent);

						}

						// Saving runs here on the same worker thread, so within this one intent
						// the status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (autoSave) {

							savePlaylist(targetPlaylist, filename);
						}
					}
					else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, sourcePlaylistId);
					}

				}
				else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, sourcePlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				// Saves whatever currentPlaylist holds now; with nothing loaded or expanded the
				// result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Extract the filename from the parameters 
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {

				// Cancelling is handled in onStartCommand
			}
		}
	}


	/**
	 * Success requires save to return without an IOException; a null playlist, a null or empty
	 * filename, or an IOException all end in ERROR_SAVING and an error broadcast with the
	 * filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		boolean success = false;

		if (playlist != null) {

			if ((filename != null) && !"".equals(filename)) {

				setStatus(PlaylistStatus.SAVING);

				// Save the playlist
				playlistLoader = new Playlist.PlaylistLoader(playlist);

				if (playlistLoader != null) {

					try {

						playlistLoader.save(this, filename);

						setStatus(PlaylistStatus.SAVED);

						success = true;

						broadcastSaved(filename);

					} catch (IOException e) {

						e.printStackTrace();
					}		
				}
			}
		}	

		if (!success) {	

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * commit writes synchronously, so the new status is visible to readStatus as soon as setStatus
	 * returns.
	 */
	private void storeStatus(String key, PlaylistStatus newStatus) {

		SharedPreferences sharedPreferences = getSharedPreferences(getSharedPreferencesFileName(), Context.MODE_PRIVATE);

		if (sharedPreferences != null) {

			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

			if (prefsEditor != null) {

				prefsEditor.putString(key, newStatus.name());
				prefsEditor.commit();
			}	
		}
	}

	
	

	/**
	 * Every status change goes through here so the field and the stored copy always match.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		storeStatus(PREFKEY_STATUS, status);
	}


	private void broadcastSaved(String filename) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);	
	}


	/**
	 * Reads the status field, so callers must set the failure status first; filename and playlist
	 * id are added only when not null.
	 */
	private void broadcastError(String filename, String currentPlaylistId) {

		Intent broadcastIntent = new Intent();

		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {

			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (currentPlaylistId != null) {
			
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}
}

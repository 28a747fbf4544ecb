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
 * Actions run one at a time on the worker thread, while cancel is caught on the main thread in
 * onStartCommand. Every status change is written to SharedPreferences, so the static is* helpers
 * can query it without a service instance.
 */
public class Audioplayer_1594818851_d1f93b74a2_PlaylistManager extends IntentService {
	/** The key under which the current status is stored in SharedPreferences */
	private static final String STATUS = "STATUS";
	
	/**
	 * This intent action causes the PlaylistManager to load a single playlist. 
	 */
	private static final String ACTION_LOAD = "action.LOAD";

	/**
	 * This intent action causes the PlaylistManager to expand a single, previously loaded, playlist. 
	 */
	private static final String ACTION_EXPAND = "action.EXPAND";
	
	/**
	 * This intent action causes the PlaylistManager to save the current playlist. 
	 */
	private static final String ACTION_SAVE = "action.SAVE";
	
	/**
	 * This intent action cancels any currently executing playlist actions. 
	 */
	private static final String ACTION_CANCEL = "action.CANCEL";

	/**
	 * This broadcast is sent after the Playlist loads successfully.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	
	/**
	 * This broadcast is sent when no Playlist could be loaded.
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * This broadcast is sent after the Playlist saves successfully.
	 */
	static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	
	/**
	 * This broadcast is sent after the Playlist expands successfully.
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";

	
	/**
	 * This broadcast is sent when an error occurs or an operation is cancelled.
	 */
	static final String BROADCAST_ERROR = "broadcast.ERROR";

	/** The filename to save to or restore from */
	static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";

	/** The numeric resource identifier for the playlist filenames string array */
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";

	/** The numeric resource identifier for the playlist titles string array */
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";

	/** The numeric resource identifier for the playlist descriptions string array */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** The numeric resource identifier for the playlist track types string array */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** The maximum age a playlist file can be before it is considered out-of-date */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** The status name sent with the error and not-loaded broadcasts */
	static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";

	/** Playlist ID available from the loaded, expanded and error broadcasts. */
	static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	
	/** Specifies that the playlist should be saved after it is expanded */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These four fields are written on the main thread (onStartCommand, onDestroy) and read on the
	 * worker thread, so they are volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;
	
	private volatile Playlist.PlaylistLoader loader;  
	
	private volatile Playlist.PlaylistExpander expander;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * The current playlist is kept here.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Initializes an instance of this class with a default worker thread name.
	 */
	public Audioplayer_1594818851_d1f93b74a2_PlaylistManager() {
		super(Audioplayer_1594818851_d1f93b74a2_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Every action and broadcast is this prefix plus a suffix, so senders and receivers must use
	 * the full string. It is not the prefix the EXTRA_ keys use.
	 */
	public static String getActionPrefix() { return "com.brirenex.lguambontrbruoffln.Audioplayer_1594818851_d1f93b74a2.PlaylistManager.";}
	
	/**
	 * 
	 * @return An Intent to load the playlist from the given file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1594818851_d1f93b74a2_PlaylistManager.getActionPrefix() + ACTION_LOAD, null, context, Audioplayer_1594818851_d1f93b74a2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns the age check in loadPlaylist off, so a playlist of any age loads.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * 
	 * @return The last stored status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
		// This must be the same file name as in storeStatus, or the helpers always see UNKNOWN.
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594818851_d1f93b74a2.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
			String name = sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored name must match a PlaylistStatus constant, or valueOf throws
			// IllegalArgumentException.
			storedStatus = PlaylistStatus.valueOf(name);
		}
		return storedStatus;
	}
	
	/**
	 * A static helper method to see if a Playlist is in the process of being expanded.
	 * @param context Used to retreive a status from the last instance of this service.
	 * @return true if the last status was EXPANDING. 
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean b = (readStatus(context) == PlaylistStatus.EXPANDING);
		return b;
	}

	/**
	 * A static helper method to see if a Playlist is in the process of being loaded or expanded.
	 * @param context Used to retreive a status from the last instance of this service.
	 * @return true if the last status was LOADING or EXPANDING. 
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean b = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		return b;
	}

	/**
	 * A static helper method to see if a Playlist is in the process of being saved or expanded.
	 * @param context Used to retreive a status from the last instance of this service.
	 * @return true if the last status was SAVING or EXPANDING. 
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean b = (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
		return b;
	}

	/** Called when the service is created.*/
	@Override
	public void onCreate()
	{
		// Always call super class first
		super.onCreate();
		// This is set in onCreate, before any intent reaches onHandleIntent, and every broadcast
		// path uses it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Stops any running operations when the service is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		// While SAVING, the loader holds the playlist being written, so it is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any loading that is still in progress
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		// Cancel any expanding that is still in progress
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Handle actions in the provided background thread with the provided
	 * parameters.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored, with no status change and no broadcast.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();

		if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			// The 86400000 ms default below is 24 × 60 × 60 × 1000. It applies only when the
			// intent has no max-age extra, and createLoadIntent always sets 0.
			final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Playlists older than one day are stale by default
			final long maxAgeMili = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A null filename is left out of the error broadcast. An empty one is included.
			if (playlistFilename == null || "".equals(playlistFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);
				return;
			}
			Playlist newPlaylist = loadPlaylist(playlistFilename, maxAgeMili);
			// Cancellation is tested before the result, so a playlist that did load is still
			// reported as CANCELLED_LOADING. An expander left cancelled by an earlier expand on
			// this instance has the same effect.
			if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
				// Loading was cancelled or could not finish.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(playlistFilename, null);
			}
			else if (newPlaylist != null) {
				broadcastPlaylistLoaded(newPlaylist, playlistFilename);
			}
			else {
				// EXTRA_STATUS here is whatever loadPlaylist left: NOT_FOUND, STALE or
				// ERROR_LOADING, or still LOADING while converting.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
		else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding works on the current playlist, so a successful load or setCurrentPlaylist
			// must come first. The local copy keeps the reference fixed for the whole expand.
			Playlist compressed = currentPlaylist;
			if (compressed == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String id = compressed.id;
			// All four array ids must be supplied. A missing one stays 0, and getStringArray then
			// throws Resources.NotFoundException.
			final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null one gets past this test, and savePlaylist
			// then reports ERROR_SAVING.
			final boolean saveAfterLoading = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist newPlaylist = null;

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, compressed.id);
				return;
			}
			else if (compressed != null) {
				final Resources resources = getResources();
				if (resources != null) {	
					// This replaces any earlier expander, so a cancel from onStartCommand reaches
					// only this one.
					expander = new Playlist.PlaylistExpander(compressed.id, compressed.name);
					if (expander != null) {
						final String[] files     		= resources.getStringArray(filesId);
						final String[] titles    		= resources.getStringArray(titlesId);
						final String[] descriptions     = resources.getStringArray(descriptionsId);
						final String[] giftWrappedImages = resources.getStringArray(trackTypesId);
						expander.category = compressed.category;
						expander.author = compressed.author;
						expander.description = compressed.description;
						expander.artwork = compressed.artwork;
						newPlaylist = expander.addTracks(files, titles, descriptions, giftWrappedImages).build();
					}
				}
			}
			// A cancel that arrives while expand runs discards its result, even if expand
			// finished.
			if (expander != null && expander.isCancelled()) {
				// Processing was cancelled while it was running.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
			}
			else if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist. The broadcast below then makes the
				// expanded one current.
				AudioService.onPlaylistExpanded(newPlaylist);
				// Make the expanded playlist the new current playlist
				broadcastPlaylistExpanded(newPlaylist);				
				// The save runs after the expanded broadcast, so the stored status moves on from
				// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
				if (saveAfterLoading)
					savePlaylist(newPlaylist, filename);
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		}
		else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
			// This saves whatever playlist is current. If there is none, the result is
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	/**
	 * Saves the given playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING
		// plus an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// The loader field now holds the save, which onDestroy leaves alone while the status
			// is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is static, so the playlist outlives each service instance. It changes only on a
	 * successful load, a successful expand or setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns non-null only when the status ends as FRESH. Otherwise it ends as STALE, NOT_FOUND
	 * or ERROR_LOADING, or stays LOADING while the file is still downloading or converting.
	 */
	private Playlist loadPlaylist(String filename, long maxAgePlaylistMilliseconds) {
		Playlist newPlaylist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// The clock is read before loading, so time spent in load does not count toward
				// the age.
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				boolean downloading = this.loader.isCancelled();
				boolean converting = this.loader.hasFailed(); 
				if (!downloading && !converting) { 
					final long age = now - loader.timestamp;
					// A timestamp in the future (negative age) is stale. For example, with the
					// one-day default, a file written 90000000 ms ago is STALE and null is
					// returned.
					if (maxAgePlaylistMilliseconds <= 0 || age >= 0 && age <= maxAgePlaylistMilliseconds) {
						newPlaylist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before the loaded broadcast sets currentPlaylist.
						AudioService.onPlaylistLoaded(newPlaylist);
					}
					else {
						 setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}
	
	/** This causes the Playlist status to be changed. When this 
	 * happens the status is stored to support simple query methods.
	 *  
	 * @param newStatus The new status of the Playlist. */
	private void setStatus(PlaylistStatus newStatus) { status = newStatus; storeStatus(STATUS, newStatus); }

	/**
	 * 
	 * @param key A unique key to store the status under.
	 * @param newStatus The new status object.
	 */
	private void storeStatus(String key, PlaylistStatus newStatus) {
		SharedPreferences sharedPreferences = getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594818851_d1f93b74a2.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString(key, newStatus.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows it.
				edit.commit();
			}
		}
	}
	
	/**
	 * 
	 * @param filename
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * 
	 * @param playlist
	 * @param filename 
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null)
		{
			// A null playlist sends nothing and leaves the current playlist unchanged.
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * 
	 * @param playlist
	 */
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null)
		{
			currentPlaylist = playlist;
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Filename and playlist id are left out when null, so receivers must allow for them being
		// absent.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename !=null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/** 
	 * Handles a cancel request immediately, before it reaches the worker thread.
	 * */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread, so a cancel takes effect while the worker is busy.
    	// cancelled is never cleared, so later loads or expands on this instance report cancelled.
    	// stopSelf leads to onDestroy.
    	if (intent != null && (getActionPrefix() + ACTION_CANCEL).equals(intent.getAction())) {	
    		// Cancelling will cause the service to be destroyed.
    		cancelled = true;
    		if (this.loader != null)
    			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		if (this.expander != null) 
    			this.expander.cancel();
    		stopSelf();
    	}
    	// The cancel intent is still queued, and onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
}

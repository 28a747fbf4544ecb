/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private shared preferences, so the static isLoading, isExpanding and
 * isSaving helpers can check progress from any context without a reference to the service. A load
 * reads a file through Playlist.PlaylistLoader, rejects it if it is too old, and stores the result
 * in the static currentPlaylist. An expand builds a larger playlist from four string-array
 * resources around currentPlaylist, replaces it, and can then save it. Cancel requests are acted
 * on in onStartCommand on the main thread, and the worker checks for them after each long step.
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

public class Audioplayer_1594821171_c2b545a814_PlaylistManager extends IntentService {
	/**
	 * Static field initializers below call this to build every action and broadcast name, so it
	 * must stay static.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguambontrbruoffln.Audioplayer_1594821171_c2b545a814.PlaylistManager.";
	}

	/**
	 * Set in onCreate, which runs before any intent is handled; every outcome broadcast goes
	 * through it, so only receivers in this process get them.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";


	public static final String EXTRA_FILENAME = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID";


	private static final String PLAYLIST_MGR_PREFS_NAME = "com.brirenex.lguambontrbruoffln.Audioplayer_1594821171_c2b545a814.PlaylistManager";
	private static final String STATUS_PREF_NAME = "STATUS";

	/**
	 * Error and not-loaded broadcasts copy this value's name into EXTRA_STATUS; other components
	 * read the persisted copy through readStatus instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because onStartCommand and onDestroy cancel the current loader or expander from the
	 * main thread while the worker thread is using it.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Shared by all service instances and by callers of getCurrentPlaylist. A load sets it, an
	 * expand reads it as input and replaces it with the result, and a save writes out whatever it
	 * holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set only by ACTION_CANCEL on the main thread; the worker checks it after a load and before
	 * an expand.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1594821171_c2b545a814_PlaylistManager() {
		super("Audioplayer_1594821171_c2b545a814_PlaylistManager");
	}

	/**
	 * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast
	 * without writing anything. Success gives SAVED and a PLAYLIST_SAVED broadcast; an IOException
	 * gives ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		// Storing the loader in the shared field lets onDestroy see it, and onDestroy leaves it
		// running while status is SAVING.
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if (playlistStore == null) {
			return;
		}

		try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running or pending load is cancelled unless a save is in progress, so an interrupted
		// save is allowed to finish; an active expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns null when the playlist is stale, missing or unreadable, setting STALE, NOT_FOUND or
	 * ERROR_LOADING. For a cancelled or failed load it returns null and leaves the status the
	 * caller set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistStore = new Playlist.PlaylistLoader();
		if(playlistStore == null) {
			return null;
		}
		Playlist playlist = null;
		long now, age;

		try {
			// The time is read before loading, so the time spent loading does not count toward the
			// age. For example, with a timestamp 1,800,000 ms before now, a max age of 3,600,000
			// accepts the playlist and a max age of 1,000,000 marks it STALE; a timestamp in the
			// future also counts as stale.
			now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
				return playlist;
			}
			age = now - playlistStore.timestamp;
			// a max age of zero or less accepts a playlist of any age
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = playlistStore.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before this method returns, and so before the caller sets
			// currentPlaylist and broadcasts.
			AudioService.onPlaylistLoaded(playlist);
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * The status name is always attached; the filename and the playlist id are attached only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Keeps the field and the persisted copy in step; commit writes synchronously, so readStatus
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_PREF_NAME, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs =
				getSharedPreferences(PLAYLIST_MGR_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
	    }
	}

	/**
	 * Returns UNKNOWN when no status has been stored. A stored value must be a PlaylistStatus
	 * name, because valueOf accepts nothing else.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_MGR_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF_NAME)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * EXPANDING counts as loading here, and as saving in isSaving, because an expand can end with
	 * a save.
	 */
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age. Without this extra,
	 * onHandleIntent uses a default of one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1594821171_c2b545a814_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. It applies only when
			// the extra is absent; createLoadIntent passes 0.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60 * 60 * 24);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after the load because a cancel can also make loadPlaylist return null. That
			// case must be reported as CANCELLED_LOADING, not as not-loaded.
			if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast, so receivers that call getCurrentPlaylist get this
					// playlist.
					currentPlaylist = playlist;
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(localIntent);
				}
				return;
			}
			else {
				// EXTRA_STATUS tells receivers why the load did not succeed: STALE, NOT_FOUND,
				// ERROR_LOADING, or LOADING when the loader reported failure.
				Intent localIntent = new Intent();
				localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra(EXTRA_STATUS, status.name());
				localIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(localIntent);

				return;
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The last loaded playlist is the base; its id, name, description, author, category
			// and artwork carry over to the expanded one.
			Playlist unloadedPlaylist = currentPlaylist;
			if (unloadedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = null;
			if (unloadedPlaylist != null) {
				playlistId = unloadedPlaylist.id;
			}
			Playlist playlist = null;;
			// A missing extra becomes 0, and Resources.getStringArray throws for resource id 0, so
			// callers must supply all four array ids.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the flag and a non-empty filename. A null filename passes this test,
			// and savePlaylist then reports ERROR_SAVING.
			boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unloadedPlaylist.id);
				return;
			}
			else if (unloadedPlaylist != null) {
				Resources res = getResources();
				if (res != null) {
					
					playlistExpander = new Playlist.PlaylistExpander(unloadedPlaylist.id, unloadedPlaylist.name);
					if (playlistExpander != null) {
						String[] files = res.getStringArray(filesResId),
								titles = res.getStringArray(titlesResId),
								descriptions = res.getStringArray(descriptionsResId),
								trackTypes = res.getStringArray(trackTypesResId);
						playlistExpander.description = unloadedPlaylist.description;
						playlistExpander.author = unloadedPlaylist.author;
						playlistExpander.category = unloadedPlaylist.category;
						playlistExpander.artwork = unloadedPlaylist.artwork;
						// The arrays go to addTracks in the order files, titles, descriptions,
						// track types; that method decides how they pair up into tracks.
						playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// The main thread can cancel the expander while addTracks or build is running, so the
			// result is discarded if that happened.
			if ((playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the expanded playlist, as do currentPlaylist and the
				// broadcast.
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					Intent localIntent = new Intent();
					localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(localIntent);
				}
				// Runs after the EXPANDED broadcast; the status then moves on to SAVING, then to
				// SAVED or ERROR_SAVING.
				if (save) {
					savePlaylist(playlist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);

				return;
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
		}
	}
}

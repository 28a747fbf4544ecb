/*
 * An IntentService that loads, expands and saves one process-wide playlist on its worker thread.
 * It handles LOAD, EXPAND and SAVE actions one at a time in queue order, and it handles a CANCEL
 * action at once in onStartCommand. The shared playlist lives in the static currentPlaylist: a
 * successful LOAD or EXPAND replaces it, and SAVE, or EXPAND with saving, writes it out through a
 * PlaylistLoader. Each step stores its PlaylistStatus both in a field and in private
 * SharedPreferences, and the static getStatus helpers read it from there. Results go out as local
 * broadcasts whose actions begin with getActionPrefix and which carry a filename, a playlist id or
 * a status name as extras.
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

public class Audioplayer_1594820660_1d0af17586_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by static callers. A successful LOAD or EXPAND sets it, as does
     * setCurrentPlaylist; SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Status most recently set by this instance. It is volatile because onStartCommand and
     * onDestroy run on the main thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Set to true only by a CANCEL intent and never cleared, so every later intent this instance
     * handles also sees it.
     */
    private volatile boolean cancelled;
    /**
     * The expander and loader currently in use are kept here so that a cancel or onDestroy can
     * reach them from the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set in onCreate; every broadcast goes through it, so the broadcasts stay inside this app's
     * process.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1594820660_1d0af17586_PlaylistManager() {
        super("Audioplayer_1594820660_1d0af17586_PlaylistManager");
        // Only the field is reset here; the stored copy keeps whatever an earlier instance last
        // saved until setStatus runs.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds an explicit LOAD intent. The maximum age is set to 0, which loadPlaylist treats as no
     * age limit; an intent without this extra would get the one-day default read in
     * onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.action.LOAD", null, context, Audioplayer_1594820660_1d0af17586_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Loads the named file through a new PlaylistLoader, which is kept in the loader field so a
     * cancel can reach it, and returns the playlist or null. A cancelled or failed load returns
     * null without changing the status. A stale file gives STALE, a missing file NOT_FOUND and any
     * other I/O error ERROR_LOADING, each returning null. Only a fresh load sets FRESH, and it
     * tells AudioService before returning.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {
        this.loader = new Playlist.PlaylistLoader();
        PlaylistStatus status = null;
        Playlist playlist = null;
        if (this.loader == null) {
            return null;
        }
        try {
            // The file's age is measured against this time, which is taken before the load starts.
            final long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            if (this.loader.isCancelled() || this.loader.hasFailed()) {
                return null;
            }
            // With a positive maximum age, files saved too long ago or in the future are stale.
            final long age = now - this.loader.timestamp;
            // Example: with the one-day default of 86400000, a file stamped 90000000 ms before now
            // has an age of 90000000, which is above the limit, so it is STALE.
            if (maxAgeInMillis > 0L && (age < 0L || age > maxAgeInMillis)) {
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = this.loader.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        }
        catch (FileNotFoundException ex) {
            // FileNotFoundException is caught before IOException, its superclass, so a missing
            // file gets NOT_FOUND and not ERROR_LOADING.
            this.setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            status = PlaylistStatus.ERROR_LOADING;
        }
        // Only the IOException path reaches this point, so the status set here is ERROR_LOADING.
        this.setStatus(status);
        return playlist;
    }
    
    /**
     * Returns the status last saved by any instance, or UNKNOWN if nothing has been saved yet.
     * valueOf throws IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus unknown = PlaylistStatus.UNKNOWN;
        // The file name and mode must match saveStatus.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            unknown = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return unknown;
    }
    
    /**
     * The LOADED, NOT_LOADED and EXPANDED broadcasts and the action names spell out this same
     * prefix in full; the other two broadcasts append "broadcast." and the event name to it.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.";
    }
    
    /**
     * Replaces the shared playlist directly, with no status change and no broadcast.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Writes the playlist to file s through a new PlaylistLoader that wraps it. A null playlist, a
     * null or empty name, or an IOException each end in ERROR_SAVING and an error broadcast that
     * carries the name. Success sets SAVED and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String s) {
        if (playlist != null && s != null && !"".equals(s)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, s);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(s);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(s, null);
    }
    
    /**
     * Every status change goes through here, which keeps the field and the stored copy read by
     * getStatus in step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(final String s) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast" + "." + "PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", s);
        this.broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * s is the preference key, and every caller passes "STATUS". commit writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void saveStatus(final String s, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return;
        }
        edit.putString(s, playlistStatus.name());
        edit.commit();
    }
    
    /**
     * The kind of failure travels only in the STATUS extra, so setStatus must run before this
     * method. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast" + "." + "ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * These helpers read the stored status, so they also report a state left behind by an instance
     * that has already ended.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set here and not in the constructor, because a Service's Context can be used only once
        // onCreate runs.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A pending or running load is cancelled by setting its state directly, except while the
        // status is SAVING, when loader may be the one writing the file. A pending or running
        // expansion is always cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        // The action picks the branch; an action matching none of them does nothing.
        final String action = intent.getAction();
        if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole load.
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
            // The loop and label only give the breaks a target, and every path returns on the
            // first pass. A null or empty filename falls through to ERROR_LOADING below.
            while (true) {
                readFile: {
                    if (filename == null) {
                        break readFile;
                    }
                    if (!"".equals(filename)) {
                        // An intent without the max-age extra gets one day (86400000 ms);
                        // createLoadIntent passes 0, which turns the age check off.
                        final Playlist playlist = this.loadPlaylist(filename, intent.getLongExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L));
                        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
                        // Cancellation is checked after the load and overrides any result, even a
                        // loaded playlist for which loadPlaylist has already set FRESH and told
                        // AudioService.
                        if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                            playlistStatus = PlaylistStatus.CANCELLED_LOADING;
                        }
                        if (playlistStatus == PlaylistStatus.CANCELLED_LOADING) {
                            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                            this.broadcastError(filename, null);
                            return;
                        }
                        // The static playlist is replaced before PLAYLIST_LOADED is sent, so
                        // getCurrentPlaylist already returns the new one when the broadcast
                        // arrives.
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory("android.intent.category.DEFAULT");
                                Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist = playlist;
                                broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(broadcast);
                            }
                            return;
                        }
                        // A null result that was not a cancel sends the status loadPlaylist left
                        // behind: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
                        // loader reported failure without an exception.
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.STATUS", this.status.name());
                        broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                }
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
        }
        if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.action.EXPAND".equals(action)) {
            // Builds a new playlist from the current one's id, name and metadata plus four
            // string-array resources named by id extras. If there is no current playlist, it ends
            // in ERROR_EXPANDING with neither a filename nor an id.
            this.setStatus(PlaylistStatus.EXPANDING);
            final Playlist currentPlaylist = Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist;
            expandCurrent: {
                if (currentPlaylist == null) {
                    break expandCurrent;
                }
                final String playlistId = currentPlaylist.id;
                // All four ids must name string-array resources. A missing extra gives 0, and
                // getStringArray throws for an id that names no resource.
                final int filesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a filename that is not empty. A null filename still
                // passes this test; savePlaylist then reports ERROR_SAVING with no name.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                while (true) {
                    Playlist expandedPlaylist = null;
                    buildPlaylist: {
                        // A cancel that arrived before this point stops the work before any
                        // resources are read.
                        if (this.cancelled) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError(null, currentPlaylist.id);
                            return;
                        }
                        else if (currentPlaylist != null) {
                            final Resources resources = this.getResources();
                            if (resources != null) {
                                // The new expander is stored in the field before the build, so a
                                // CANCEL or onDestroy during the build can reach it.
                                this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                                if (this.expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    this.expander.description = currentPlaylist.description;
                                    this.expander.category = currentPlaylist.category;
                                    this.expander.author = currentPlaylist.author;
                                    this.expander.artwork = currentPlaylist.artwork;
                                    expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                                    break buildPlaylist;
                                }
                            }
                            // Reached when getResources returns null, which leaves no playlist to
                            // build.
                            expandedPlaylist = null;
                            break buildPlaylist;
                        }
                        expandedPlaylist = null;
                    }
                    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
                    // If the expander reports a cancel, that wins even over a playlist that build
                    // has returned.
                    if (this.expander != null && this.expander.isCancelled()) {
                        playlistStatus = PlaylistStatus.CANCELLED_EXPANDING;
                    }
                    if (playlistStatus == PlaylistStatus.CANCELLED_EXPANDING) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // EXPANDED is stored first; when saving follows, the status then moves on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcast.putExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            // The playlist is saved to the filename from this intent.
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                        return;
                    }
                    // A null build result ends in ERROR_EXPANDING, and the error broadcast carries
                    // the playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
            }
            // Reached only through the break taken when there was no current playlist.
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
        }
        if ("com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.action.SAVE".equals(action)) {
            // SAVING is stored before the save starts; savePlaylist sets it again and reports
            // either outcome itself.
            this.setStatus(PlaylistStatus.SAVING);
            this.savePlaylist(Audioplayer_1594820660_1d0af17586_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brirenex.lguambontrbruoffln.PlaylistManager.extra.FILENAME"));
            return;
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancelling is handled here because onHandleIntent runs queued intents one by one.
        if (intent != null && "com.brirenex.lguambontrbruoffln.Audioplayer_1594820660_1d0af17586.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onHandleIntent checks the flag and the loader's and expander's cancelled states once
            // loading or building returns, so work already running ends with a CANCELLED status
            // instead of a result.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        // Every intent, CANCEL included, still goes to the superclass, which queues it for
        // onHandleIntent; there the CANCEL action matches no branch and does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}

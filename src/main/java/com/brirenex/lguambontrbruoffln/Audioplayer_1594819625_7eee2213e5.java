/*
 * Connects AudioplayerActivity to Audioplayer_1594819625_7eee2213e5_PlaylistManager, whose class,
 * prefix and static playlist accessors the overrides return. Four helper classes, created per
 * request with this screen, handle downloads and track info. They fill the text fields,
 * errorMessage and trackInfoLoaded, which the base class reads back through the overrides. The
 * four instance methods at the end pass this screen to the base routines for those helpers.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819625_7eee2213e5_PlaylistManager}.
 */
public class Audioplayer_1594819625_7eee2213e5 extends AudioplayerActivity {

    // Kept by its helpers.
    String errorMessage;
    /**
     * All are null until a helper writes them, and trackInfoLoaded is false until then.
     */
    String title;
    String artist;
    String album;
    String year;
    String comment;
    String url;
    boolean trackInfoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819625_7eee2213e5_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819625_7eee2213e5_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The playlist is held behind the manager class and reached only through its static calls.
        return Audioplayer_1594819625_7eee2213e5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819625_7eee2213e5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Builds a new listener per request, carrying this screen and the item.
        return new Audioplayer_1594819625_7eee2213e5$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819625_7eee2213e5$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819625_7eee2213e5$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error runnable is built from the screen alone.
        return new Audioplayer_1594819625_7eee2213e5$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The year fills the fourth slot and the URL the sixth. The array is new on each call and
        // shows null for any field not yet set.
        return new String[] {title, artist, album, year, comment, url};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoLoaded;
    }

    @Override
    protected String downloadErrorText() {
        // Returns errorMessage, or null before a helper sets it.
        return errorMessage;
    }

    /** The handler, as its helpers call it. */
    void handleFetchedTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        // A helper calls this on its screen; it forwards to handleDownloadedTrackInfo with this.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void stopTrackInfoLoading() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateTrackInfoViews() {
        // Runs updateShownTexts on this screen.
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void clearTrackInfoDialog() {
        // Runs dropTrackInfoDialog on this screen and changes no field here.
        dropTrackInfoDialog(this);
    }
}

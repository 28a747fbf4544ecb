/*
 * Completes AudioplayerActivity for Audioplayer_1594819474_42c4796e2d_PlaylistManager, returning
 * its class, its action prefix and its static playlist accessors. Downloads and track details flow
 * through four named helper classes, each built per request with this screen. The helpers fill the
 * details fields, trackInfoError and detailsChanged, which the base class reads back through the
 * overrides. The instance methods at the end let a helper run a base routine on this screen.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819474_42c4796e2d_PlaylistManager}.
 */
public class Audioplayer_1594819474_42c4796e2d extends AudioplayerActivity {

    // Kept by its helpers.
    String trackInfoError;
    /**
     * Null until a helper assigns them, and detailsChanged starts false.
     */
    String detailsTitle;
    String detailsArtist;
    String detailsAlbum;
    String detailsGenre;
    String detailsComment;
    String detailsDescription;
    boolean detailsChanged;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819474_42c4796e2d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819474_42c4796e2d_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The playlist is held behind the manager class, not in this activity.
        return Audioplayer_1594819474_42c4796e2d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819474_42c4796e2d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A new TrackLoadAdapter per request, holding this screen and the item.
        return new TrackLoadAdapter(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ShowDetailsListener(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowDetailsTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // ErrorToastTask is given the screen only.
        return new ErrorToastTask(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Fixed order: title, artist, album, genre, comment, description. Each call returns a new
        // array, with null for any field not yet set.
        return new String[] {detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return detailsChanged;
    }

    @Override
    protected String downloadErrorText() {
        // The error text is trackInfoError, or null until a helper sets it.
        return trackInfoError;
    }

    /** The handler, as its helpers call it. */
    void showTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        // Forwards this screen, the item and the info to handleDownloadedTrackInfo.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void closeAllDetails() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void prepareDetailsDialog() {
        // Calls updateShownTexts, the update routine, on this screen.
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void showSelectedTrack() {
        // Calls dropTrackInfoDialog on this screen.
        dropTrackInfoDialog(this);
    }
}

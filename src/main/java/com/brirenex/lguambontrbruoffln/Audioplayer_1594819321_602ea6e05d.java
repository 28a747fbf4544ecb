/*
 * Makes AudioplayerActivity a concrete player for
 * Audioplayer_1594819321_602ea6e05d_PlaylistManager, whose class, prefix and static playlist
 * accessors the overrides return. Downloads and track-info lookups go through four helper classes,
 * each created fresh per request with this screen. The helpers fill the about fields, retrySession
 * and aboutTrackRequested, and the base class reads them back through the overrides. The four
 * instance methods at the end pass this screen to the matching base routines for the helpers.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819321_602ea6e05d_PlaylistManager}.
 */
public class Audioplayer_1594819321_602ea6e05d extends AudioplayerActivity {

    // Kept by its helpers.
    String retrySession;
    /**
     * These fields start null, and aboutTrackRequested starts false, until a helper changes them.
     */
    String aboutTitle;
    String aboutArtist;
    String aboutAlbum;
    String aboutGenre;
    String aboutComment;
    String aboutDescription;
    boolean aboutTrackRequested;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819321_602ea6e05d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819321_602ea6e05d_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Uses getPlaylist and setPlaylist on the manager class, so the playlist is held there.
        return Audioplayer_1594819321_602ea6e05d_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819321_602ea6e05d_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Creates a new listener per call, carrying this screen and the item.
        return new Audioplayer_1594819321_602ea6e05d$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819321_602ea6e05d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819321_602ea6e05d$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error runnable takes only the screen.
        return new Audioplayer_1594819321_602ea6e05d$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Fixed positions: title, artist, album, genre, comment, description. A new array comes
        // back each time, with null wherever a field is still unset.
        return new String[] {aboutTitle, aboutArtist, aboutAlbum, aboutGenre, aboutComment, aboutDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return aboutTrackRequested;
    }

    @Override
    protected String downloadErrorText() {
        // Returns retrySession as the download error text, or null if it has not been set.
        return retrySession;
    }

    /** The handler, as its helpers call it. */
    void handleDownloadResult(AudioItem item, TrackInfo2 trackInfo) {
        // Called by a helper on its screen; forwards to handleDownloadedTrackInfo with this.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void cancelTrackInfoRequest() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateAboutTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void prepareAboutTrackDialog() {
        // Forwards this screen to dropTrackInfoDialog and does nothing more.
        dropTrackInfoDialog(this);
    }
}

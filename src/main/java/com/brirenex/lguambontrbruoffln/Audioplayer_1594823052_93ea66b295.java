/*
 * Connects the shared player screen to Audioplayer_1594823052_93ea66b295_PlaylistManager and
 * supplies four numbered helper classes, each constructed with this screen. The helpers reach the
 * package-private fields below and the four wrapper methods at the end, which forward to inherited
 * static helpers with this screen as the owner. trackInfoTexts and trackInfoShown hand those
 * fields back to the base class.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594823052_93ea66b295_PlaylistManager}.
 */
public class Audioplayer_1594823052_93ea66b295 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorMessage;
    String trackNotes;
    String trackUrl;
    /**
     * Returned by trackInfoShown, so it decides whether the base class treats the track texts as
     * shown.
     */
    boolean trackReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594823052_93ea66b295_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594823052_93ea66b295_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594823052_93ea66b295_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594823052_93ea66b295_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // The download listener gets this screen and the item, so it can record a failure in
        // lastErrorMessage.
        return new Audioplayer_1594823052_93ea66b295$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594823052_93ea66b295$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594823052_93ea66b295$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error task receives only the screen, not the item.
        return new Audioplayer_1594823052_93ea66b295$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Fixed order: title, artist, album, genre, notes, URL. The first four fields are
        // inherited and the last two are declared here.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackNotes, trackUrl};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackReady;
    }

    @Override
    protected String downloadErrorText() {
        // Null until a helper sets it.
        return lastErrorMessage;
    }

    /** The handler, as its helpers call it. */
    void onTrackInfoAcquired(AudioItem item, TrackInfo2 trackInfo) {
        // Forwards to the inherited static handler, passing this screen as the owner whose fields
        // it fills.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void prepareToPlay() {
        // Like the three wrappers below, this exposes an inherited static helper as an instance
        // method bound to this screen.
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void initializeMediaPlayer() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void startPlayback() {
        dropTrackInfoDialog(this);
    }
}

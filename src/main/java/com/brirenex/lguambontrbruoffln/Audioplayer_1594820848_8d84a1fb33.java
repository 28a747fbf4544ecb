/*
 * Ties this player screen to its own playlist service, whose static getter and setter hold the
 * current playlist. Factory methods hand out new helpers for download and track-info events, bound
 * to this screen and, where given, the item. The four static wrappers take the screen as an
 * argument: handleTrackInfo goes to handleDownloadedTrackInfo, clearTrackState resets,
 * updateTrackDisplay updates and refreshTrackState calls dropTrackInfoDialog.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820848_8d84a1fb33_PlaylistManager}.
 */
public class Audioplayer_1594820848_8d84a1fb33 extends AudioplayerActivity {

    // Kept by its helpers.
    String trackPath;
    /**
     * trackInfoShown reports this flag. It is false until a helper sets it.
     */
    boolean trackInfoChanged;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820848_8d84a1fb33_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820848_8d84a1fb33_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820848_8d84a1fb33_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820848_8d84a1fb33_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820848_8d84a1fb33$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820848_8d84a1fb33$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820848_8d84a1fb33$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820848_8d84a1fb33$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Five inherited fields followed by trackPath, in a new array each call. Unset entries are
        // null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoChanged;
    }

    /** The handler, as its helpers call it. */
    static void handleTrackInfo(Audioplayer_1594820848_8d84a1fb33 screen, AudioItem item, TrackInfo2 trackInfo) {
        // Static, so the helper must supply the screen. With screen s, item i and result r, this
        // runs handleDownloadedTrackInfo(s, i, r).
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void clearTrackState(Audioplayer_1594820848_8d84a1fb33 screen) {
        // Only resetShownTexts runs here, for the screen passed in.
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void updateTrackDisplay(Audioplayer_1594820848_8d84a1fb33 screen) {
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void refreshTrackState(Audioplayer_1594820848_8d84a1fb33 screen) {
        // Forwards to dropTrackInfoDialog alone. The wrapper's name does not change what it calls.
        dropTrackInfoDialog(screen);
    }
}

/*
 * Connects one player screen to its own playlist service. Reads and writes of the current playlist
 * go through that service's static getter and setter. Each factory method returns a new helper
 * bound to this screen, and to the item where one is given, for download events, track-info
 * results, a fallback and an error path. Those helpers reach back through the package-private
 * fields and the four wrappers, which hand this screen to the static helpers of
 * AudioplayerActivity.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819743_b356606947_PlaylistManager}.
 */
public class Audioplayer_1594819743_b356606947 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorFilename;
    String trackPath;
    /**
     * trackInfoShown returns this flag. This class never sets it, so it stays false until a helper
     * does.
     */
    boolean showingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819743_b356606947_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819743_b356606947_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594819743_b356606947_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819743_b356606947_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594819743_b356606947$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819743_b356606947$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819743_b356606947$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594819743_b356606947$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // A new array is built on every call, so changing its entries leaves the fields untouched.
        // Any field not yet set appears as null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        return lastErrorFilename;
    }

    /** The handler, as its helpers call it. */
    void downloadAndOpen(AudioItem item, TrackInfo2 trackInfo) {
        // Passes this screen as the first argument, so a helper holding only the instance can
        // reach the static handler.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void lrcReset() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void lrcStart() {
        dropTrackInfoDialog(this);
    }
}

/*
 * Ties this player screen to its own playlist service, whose static accessors hold the current
 * playlist. The factory methods hand out new helpers bound to this screen, and to the item where
 * given, for download and track-info events. Those helpers write the package-private fields and
 * call four wrappers. The wrappers forward to the static helpers: showTrackInfo to
 * handleDownloadedTrackInfo, dismissWaitingDialog to resetShownTexts, refreshTrackInfo to
 * updateShownTexts and updateFileDownloadPath to dropTrackInfoDialog.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819843_eedf4af114_PlaylistManager}.
 */
public class Audioplayer_1594819843_eedf4af114 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadedData;
    String trackLocation;
    /**
     * trackInfoShown reports this flag. It is false until a helper sets it.
     */
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819843_eedf4af114_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819843_eedf4af114_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594819843_eedf4af114_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819843_eedf4af114_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594819843_eedf4af114$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819843_eedf4af114$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819843_eedf4af114$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594819843_eedf4af114$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Title, artist and album come first, then trackComment and trackDescription, and
        // trackLocation is last. A new array is built on each call.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackComment, trackDescription, trackLocation};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoReady;
    }

    @Override
    protected String downloadErrorText() {
        // Returns the string a helper last stored in downloadedData, or null if none has been
        // stored.
        return downloadedData;
    }

    /** The handler, as its helpers call it. */
    void showTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void dismissWaitingDialog() {
        // Only the static reset runs here. The wrapper's name says nothing of what it forwards to.
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void refreshTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void updateFileDownloadPath() {
        dropTrackInfoDialog(this);
    }
}

/*
 * Ties this player screen to its own playlist service, whose static getPlaylist and setPlaylist
 * hold the current playlist. Factory methods give out new helpers bound to this screen, and to the
 * item where given, for download and track-info events. The four wrappers are static and take the
 * screen as an argument, so a helper must pass the screen it holds. They forward to
 * handleDownloadedTrackInfo, resetShownTexts, updateShownTexts and dropTrackInfoDialog
 * respectively.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820788_e17717e97d_PlaylistManager}.
 */
public class Audioplayer_1594820788_e17717e97d extends AudioplayerActivity {

    // Kept by its helpers.
    String trackPath;
    /**
     * trackInfoShown returns this flag. It is false until a helper sets it.
     */
    boolean trackInfoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820788_e17717e97d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820788_e17717e97d_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820788_e17717e97d_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820788_e17717e97d_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820788_e17717e97d$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820788_e17717e97d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820788_e17717e97d$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820788_e17717e97d$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Five inherited fields and then trackPath, in a new array per call. Unset entries are
        // null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoLoaded;
    }

    /** The handler, as its helpers call it. */
    static void onTrackInfoDownloaded(Audioplayer_1594820788_e17717e97d screen, AudioItem item, TrackInfo2 trackInfo) {
        // Static, so the caller names the screen. For example, a helper holding screen s and item
        // i calls onTrackInfoDownloaded(s, i, info), which runs handleDownloadedTrackInfo(s, i,
        // info).
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void clearPendingTrackInfo(Audioplayer_1594820788_e17717e97d screen) {
        // Forwards only to resetShownTexts. The method name does not describe what it forwards to.
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void applyTrackInfo(Audioplayer_1594820788_e17717e97d screen) {
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void cancelTrackInfoTimeout(Audioplayer_1594820788_e17717e97d screen) {
        // Forwards to dropTrackInfoDialog and nothing else, whatever its name suggests.
        dropTrackInfoDialog(screen);
    }
}

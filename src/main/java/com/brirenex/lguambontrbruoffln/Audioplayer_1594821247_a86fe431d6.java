/*
 * Connects AudioplayerActivity to Audioplayer_1594821247_a86fe431d6_PlaylistManager and to its own
 * helper classes, with one new object per factory call. The current playlist is read and replaced
 * through static calls on that manager. This screen keeps no track-text fields of its own and
 * leaves trackInfoTexts to AudioplayerActivity. Four static entry points let the helpers reach the
 * inherited routines for a given screen.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821247_a86fe431d6_PlaylistManager}.
 */
public class Audioplayer_1594821247_a86fe431d6 extends AudioplayerActivity {

    // Kept by its helpers.
    String localFilename;
    /**
     * trackInfoShown reads this flag, which is false on a new screen.
     */
    boolean trackInfoShown;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821247_a86fe431d6_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821247_a86fe431d6_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821247_a86fe431d6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821247_a86fe431d6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594821247_a86fe431d6$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594821247_a86fe431d6$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821247_a86fe431d6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821247_a86fe431d6$19(this);
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoShown;
    }

    @Override
    protected String downloadErrorText() {
        // The error text reported is the current value of localFilename, which is null until it is
        // set.
        return localFilename;
    }

    /** The handler, as its helpers call it. */
    static void onTrackInfoDownloaded(Audioplayer_1594821247_a86fe431d6 screen, AudioItem item, TrackInfo2 trackInfo) {
        // The method is static, so the helper must pass the screen; the call goes straight to
        // handleDownloadedTrackInfo with the same three arguments.
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void clearTrackInfoRequest(Audioplayer_1594821247_a86fe431d6 screen) {
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void updateTrackInfoFields(Audioplayer_1594821247_a86fe431d6 screen) {
        // Forwards to updateShownTexts and adds no checks of its own.
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void resetTrackInfoDialog(Audioplayer_1594821247_a86fe431d6 screen) {
        dropTrackInfoDialog(screen);
    }
}

/*
 * Adapts AudioplayerActivity to Audioplayer_1594821046_2a96ab4fb6_PlaylistManager, and the current
 * playlist is held behind that class's static calls. Each factory hook hands this screen to a new
 * helper. The helpers record text in the fields below, which trackInfoTexts, trackInfoShown and
 * downloadErrorText read back. Four static methods give the helpers named entry points into
 * inherited static routines, and each passes on the screen it was given.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821046_2a96ab4fb6_PlaylistManager}.
 */
public class Audioplayer_1594821046_2a96ab4fb6 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastDownloadMessage;
    String infoName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoPath;
    boolean trackInfoRequested;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821046_2a96ab4fb6_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821046_2a96ab4fb6_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821046_2a96ab4fb6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821046_2a96ab4fb6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594821046_2a96ab4fb6$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594821046_2a96ab4fb6$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821046_2a96ab4fb6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821046_2a96ab4fb6$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // infoName leads the array and infoPath ends it. lastDownloadMessage is not among the six
        // entries and is reported only by downloadErrorText.
        return new String[] {infoName, infoTitle, infoArtist, infoAlbum, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoRequested;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null while lastDownloadMessage has not been set.
        return lastDownloadMessage;
    }

    /** The handler, as its helpers call it. */
    static void recordTrackInfo(Audioplayer_1594821046_2a96ab4fb6 screen, AudioItem item, TrackInfo2 trackInfo) {
        // The method is static, so it takes the screen as an argument; it adds nothing before
        // delegating to handleDownloadedTrackInfo.
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void clearTrackState(Audioplayer_1594821046_2a96ab4fb6 screen) {
        // This is a plain forward, so the helpers alone decide the order in which these four entry
        // points are called.
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void showTrackInfo(Audioplayer_1594821046_2a96ab4fb6 screen) {
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void hideTrackDialog(Audioplayer_1594821046_2a96ab4fb6 screen) {
        dropTrackInfoDialog(screen);
    }
}

/*
 * Connects AudioplayerActivity to Audioplayer_1594821709_0758d26674_PlaylistManager. It uses the
 * manager's getPrefix call for the action prefix and its static calls for the current playlist.
 * Factory hooks build named helper classes that hold this screen, one of them
 * Audioplayer_1594821709_0758d26674_TrackInfoErrorRunnable. Four instance methods give the helpers
 * short names for the inherited static routines, each passing this screen as the target.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821709_0758d26674_PlaylistManager}.
 */
public class Audioplayer_1594821709_0758d26674 extends AudioplayerActivity {

    // Kept by its helpers.
    String loadErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * False on a new screen, and returned by trackInfoShown.
     */
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821709_0758d26674_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821709_0758d26674_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821709_0758d26674_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821709_0758d26674_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new ItemLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ItemInfoListener(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Unlike the other three helpers, this one is given only the screen. Its run removes
        // dialog 3 and then shows a toast.
        return new Audioplayer_1594821709_0758d26674_TrackInfoErrorRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoReady;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until loadErrorMessage is set.
        return loadErrorMessage;
    }

    /** The handler, as its helpers call it. */
    void showTrackDetails(AudioItem item, TrackInfo2 trackInfo) {
        // This is an instance method, so it passes this to the static handleDownloadedTrackInfo
        // rather than taking a screen argument.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void resetTrackInfo() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void refreshTrackInfo() {
        // Forwards to dropTrackInfoDialog and takes no other step.
        dropTrackInfoDialog(this);
    }
}

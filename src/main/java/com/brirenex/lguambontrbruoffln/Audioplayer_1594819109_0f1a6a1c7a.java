/*
 * Ties AudioplayerActivity to Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager for its service
 * class, action prefix and playlist. The track-info path is split among four helper classes
 * created per request: a download listener, an info callback, a fallback runnable and an error
 * runnable. The helpers fill the info fields, failedUrl and showingTrackInfo, which the base class
 * later reads through trackInfoTexts, downloadErrorText and trackInfoShown. The static methods at
 * the end take the screen as an argument, so a helper holding only a reference can run the base
 * routines on it.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager}.
 */
public class Audioplayer_1594819109_0f1a6a1c7a extends AudioplayerActivity {

    // Kept by its helpers.
    String failedUrl;
    /**
     * The fields are null and showingTrackInfo is false until a helper sets them.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The current playlist sits behind the manager class's static accessors, not on this
        // screen.
        return Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Creates a new listener each time, tied to this screen and this item.
        return new Audioplayer_1594819109_0f1a6a1c7a$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819109_0f1a6a1c7a$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819109_0f1a6a1c7a$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error helper gets only the screen.
        return new Audioplayer_1594819109_0f1a6a1c7a$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Returns six values in a fixed order: title, artist, album, genre, comment, description.
        // The array is freshly made, so a caller may change it without touching the fields.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        // Holds null until a helper records a failure in failedUrl.
        return failedUrl;
    }

    /** The handler, as its helpers call it. */
    static void handleTrackInfo(Audioplayer_1594819109_0f1a6a1c7a screen, AudioItem item, TrackInfo2 trackInfo) {
        // A static bridge: the helper passes its screen, and handleDownloadedTrackInfo does the
        // work.
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void clearTrackDisplay(Audioplayer_1594819109_0f1a6a1c7a screen) {
        // Runs resetShownTexts on the screen given.
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void updateTrackViews(Audioplayer_1594819109_0f1a6a1c7a screen) {
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void prepareTrackDialog(Audioplayer_1594819109_0f1a6a1c7a screen) {
        // Runs dropTrackInfoDialog on the screen given, with no other effect here.
        dropTrackInfoDialog(screen);
    }
}

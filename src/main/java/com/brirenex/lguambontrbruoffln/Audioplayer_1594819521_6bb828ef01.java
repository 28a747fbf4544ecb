/*
 * Turns AudioplayerActivity into a concrete player backed by
 * Audioplayer_1594819521_6bb828ef01_PlaylistManager, which supplies the service class, prefix and
 * playlist. For each download or info request, a fresh helper is built with this screen. The
 * helpers fill the trackInfo fields, downloadErrorMessage and trackInfoUpdated, and the base class
 * reads them back through the last three overrides.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819521_6bb828ef01_PlaylistManager}.
 */
public class Audioplayer_1594819521_6bb828ef01 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadErrorMessage;
    /**
     * These stay null, and trackInfoUpdated stays false, until a helper sets them.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoDescription;
    String trackInfoUrl;
    boolean trackInfoUpdated;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819521_6bb828ef01_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819521_6bb828ef01_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Reads the playlist through the manager's static getter on each call.
        return Audioplayer_1594819521_6bb828ef01_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819521_6bb828ef01_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A new listener per call, carrying this screen and the item.
        return new Audioplayer_1594819521_6bb828ef01$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819521_6bb828ef01$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819521_6bb828ef01$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Unlike the other three factories, this one gets no item.
        return new Audioplayer_1594819521_6bb828ef01$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The description is fifth and the URL is last. A new array is built from the current
        // field values every time.
        return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoDescription, trackInfoUrl};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoUpdated;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until a helper stores a message in downloadErrorMessage.
        return downloadErrorMessage;
    }
}

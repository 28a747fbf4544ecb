/*
 * Binds AudioplayerActivity to Audioplayer_1594822646_8de1671671_PlaylistManager, whose static
 * calls hold the current playlist. It also supplies helper objects made anew by each factory call.
 * Only trackInfoError, trackPath and trackInfoLoaded are declared here; the other reported texts
 * come from AudioplayerActivity.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594822646_8de1671671_PlaylistManager}.
 */
public class Audioplayer_1594822646_8de1671671 extends AudioplayerActivity {

    // Kept by its helpers.
    String trackInfoError;
    String trackPath;
    /**
     * Returned by trackInfoShown, and false until it is set.
     */
    boolean trackInfoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594822646_8de1671671_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594822646_8de1671671_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594822646_8de1671671_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594822646_8de1671671_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call yields a distinct listener for this screen and item.
        return new Audioplayer_1594822646_8de1671671$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594822646_8de1671671$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594822646_8de1671671$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594822646_8de1671671$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // trackPath is the last entry. The first five are inherited fields, read at the time of
        // the call.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoLoaded;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until trackInfoError is set.
        return trackInfoError;
    }
}

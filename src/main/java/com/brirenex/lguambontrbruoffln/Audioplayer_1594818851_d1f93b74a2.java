/*
 * Runs the base player screen against its own playlist service with its own helpers, and maps
 * their fields onto the six info slots. Nothing here overrides downloadErrorText, so errors are
 * logged from the base class's downloadError field.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594818851_d1f93b74a2_PlaylistManager}.
 */
public class Audioplayer_1594818851_d1f93b74a2 extends AudioplayerActivity {

    // Kept by its helpers.
    String path;
    String name;
    String artist;
    String album;
    String genre;
    int track;
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594818851_d1f93b74a2_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594818851_d1f93b74a2_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594818851_d1f93b74a2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594818851_d1f93b74a2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594818851_d1f93b74a2$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594818851_d1f93b74a2$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594818851_d1f93b74a2$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594818851_d1f93b74a2$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The slots shift from the base order: the title view shows path, the artist view shows
        // name, and so on, with the track number last. An int never set gives '0'.
        return new String[] {path, name, artist, album, genre, String.valueOf(track)};
    }

    @Override
    protected boolean trackInfoShown() {
        // The info dialog is built only once the helpers set trackInfoReady.
        return trackInfoReady;
    }
}

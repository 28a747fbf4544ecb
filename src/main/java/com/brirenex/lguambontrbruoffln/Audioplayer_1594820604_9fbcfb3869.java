/*
 * Ties this player screen to the playlist service named AudioplayerPlaylistManager, through its
 * static loaded-playlist getter and setter. Factory methods give new helpers bound to this screen,
 * and to the item where given, for download and track-info events. Only trackYear, trackPath and
 * the flag are declared here; the other track fields are inherited.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link AudioplayerPlaylistManager}.
 */
public class Audioplayer_1594820604_9fbcfb3869 extends AudioplayerActivity {

    // Kept by its helpers.
    String trackYear;
    String trackPath;
    /**
     * Reported by trackInfoShown. It is false until a helper sets it.
     */
    boolean trackInfoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return AudioplayerPlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return AudioplayerPlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820604_9fbcfb3869$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820604_9fbcfb3869$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820604_9fbcfb3869$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820604_9fbcfb3869$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The year sits fourth, between album and genre, and the path is last. The array is new on
        // each call.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackGenre, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoLoaded;
    }
}

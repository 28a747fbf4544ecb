/*
 * Joins AudioplayerActivity to Audioplayer_1594821648_407645bf6a_PlaylistManager, whose static
 * calls hold the current playlist. Its factory hooks build the named helper classes
 * AudioItemLoadListener, AudioItemInfoCallback, TrackInfoDefaultsRunnable and
 * UnableToGetTrackInfoRunnable, each given this screen. Those helpers fill the info fields and
 * flags that trackInfoTexts, trackInfoShown and downloadErrorText read back.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821648_407645bf6a_PlaylistManager}.
 */
public class Audioplayer_1594821648_407645bf6a extends AudioplayerActivity {

    // Kept by its helpers.
    String trackInfoError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * False on a new screen; trackInfoShown returns it.
     */
    boolean infoDialogOpen;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821648_407645bf6a_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821648_407645bf6a_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821648_407645bf6a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821648_407645bf6a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioItemLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioItemInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        // This runnable is built with the item as well as the screen, while the error runnable
        // below takes only the screen.
        return new TrackInfoDefaultsRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new UnableToGetTrackInfoRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Title comes first and description last. trackInfoError is not in the array and goes only
        // to downloadErrorText.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoDialogOpen;
    }

    @Override
    protected String downloadErrorText() {
        return trackInfoError;
    }
}

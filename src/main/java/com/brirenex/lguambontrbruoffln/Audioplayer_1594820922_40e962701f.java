/*
 * Ties the shared AudioplayerActivity screen to one playlist manager and to its own track-info
 * helpers. The playlist hooks forward to static calls on
 * Audioplayer_1594820922_40e962701f_PlaylistManager, so every instance of this screen reads and
 * writes the same current playlist. Each factory hook builds a new helper bound to this screen.
 * The info fields those helpers keep are what trackInfoTexts and trackInfoShown report.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820922_40e962701f_PlaylistManager}.
 */
public class Audioplayer_1594820922_40e962701f extends AudioplayerActivity {

    // Kept by its helpers.
    String infoFileName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoComment;
    String infoDescription;
    /**
     * Starts false, as Java boolean fields do, and trackInfoShown reports it unchanged.
     */
    boolean trackInfoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820922_40e962701f_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820922_40e962701f_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820922_40e962701f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820922_40e962701f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call makes a new listener that holds this screen and the given item.
        return new Audioplayer_1594820922_40e962701f$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820922_40e962701f$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820922_40e962701f$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820922_40e962701f$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Builds a new array on each call in a fixed order, so index 0 is infoFileName and index 5
        // is infoDescription; any unset field comes back as a null entry.
        return new String[] {infoFileName, infoArtist, infoTitle, infoAlbum, infoComment, infoDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoLoaded;
    }
}

/*
 * Ties this player screen to its own playlist service and keeps the current playlist in that
 * service through its static getter and setter. New helpers bound to this screen, and to the item
 * where given, handle download and track-info events. Every value the track-info texts show lives
 * in the seven package-private fields that those helpers fill.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819910_015eec7184_PlaylistManager}.
 */
public class Audioplayer_1594819910_015eec7184 extends AudioplayerActivity {

    // Kept by its helpers.
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * Reported as is by trackInfoShown. It is false until a helper sets it.
     */
    boolean showTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819910_015eec7184_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819910_015eec7184_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594819910_015eec7184_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819910_015eec7184_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594819910_015eec7184$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819910_015eec7184$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819910_015eec7184$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594819910_015eec7184$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // All six entries are this class's own info fields, each null until a helper writes it. A
        // new array is made per call, so callers cannot alter the fields through it.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return showTrackInfo;
    }
}

/*
 * Connects AudioplayerActivity to Audioplayer_1594820987_ad89b71dd0_PlaylistManager and to the
 * helpers $16 to $19 for this screen. Getting and setting the current playlist both go through
 * static calls on that manager class, so this instance holds no playlist of its own. The helpers
 * receive this screen when they are built. The info fields they keep are read back through
 * trackInfoTexts and trackInfoShown.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820987_ad89b71dd0_PlaylistManager}.
 */
public class Audioplayer_1594820987_ad89b71dd0 extends AudioplayerActivity {

    // Kept by its helpers.
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * Until a helper sets it this stays false, so trackInfoShown reports false for a new screen.
     */
    boolean showingInfoDialog;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820987_ad89b71dd0_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820987_ad89b71dd0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820987_ad89b71dd0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820987_ad89b71dd0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820987_ad89b71dd0$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820987_ad89b71dd0$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820987_ad89b71dd0$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820987_ad89b71dd0$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The order is title, artist, album, genre, comment, path. A new array is made on each
        // call, so changing the array does not change these fields.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingInfoDialog;
    }
}

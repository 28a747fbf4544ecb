/*
 * Plugs Audioplayer_1594821304_acfdf0f7d2_PlaylistManager and this screen's helper classes into
 * AudioplayerActivity. The current playlist is reached only through that manager's static calls.
 * The four factory hooks build helpers that receive this screen. trackInfoTexts hands back the
 * info fields those helpers fill, and downloadErrorText and trackInfoShown hand back the error and
 * ready state.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821304_acfdf0f7d2_PlaylistManager}.
 */
public class Audioplayer_1594821304_acfdf0f7d2 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoGenre;
    String infoLocation;
    /**
     * trackInfoShown returns this as is, so a new screen reports false.
     */
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821304_acfdf0f7d2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Every call builds a separate listener bound to this screen and the item.
        return new Audioplayer_1594821304_acfdf0f7d2$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594821304_acfdf0f7d2$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821304_acfdf0f7d2$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821304_acfdf0f7d2$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The order is title, artist, album, comment, genre, location, so comment comes before
        // genre here. A new array is built on each call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoComment, infoGenre, infoLocation};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoReady;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until lastErrorMessage is set.
        return lastErrorMessage;
    }
}

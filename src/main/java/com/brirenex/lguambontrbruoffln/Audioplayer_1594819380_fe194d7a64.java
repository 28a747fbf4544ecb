/*
 * Supplies AudioplayerActivity with its playlist service,
 * Audioplayer_1594819380_fe194d7a64_PlaylistManager, along with its action prefix and static
 * playlist accessors. It also supplies four helper types that handle downloads and track info, one
 * fresh instance per request. Those helpers store text and a shown flag here for the base class to
 * read back through the three reading overrides.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819380_fe194d7a64_PlaylistManager}.
 */
public class Audioplayer_1594819380_fe194d7a64 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadErrorMessage;
    /**
     * Each is null until a helper sets it, and showingTrackInfo is false until then.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean showingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819380_fe194d7a64_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819380_fe194d7a64_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The playlist is fetched from the manager class on each call and is never cached here.
        return Audioplayer_1594819380_fe194d7a64_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819380_fe194d7a64_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call gives a new listener bound to this screen and the given item.
        return new Audioplayer_1594819380_fe194d7a64$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819380_fe194d7a64$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819380_fe194d7a64$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // No item is passed; only the screen reaches this helper.
        return new Audioplayer_1594819380_fe194d7a64$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The URL sits in the last slot. The array is rebuilt on every call from whatever the
        // fields hold.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUrl};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        // Null until a helper stores a message in downloadErrorMessage.
        return downloadErrorMessage;
    }
}

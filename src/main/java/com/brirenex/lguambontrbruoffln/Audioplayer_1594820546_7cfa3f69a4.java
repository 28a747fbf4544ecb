/*
 * Ties this player screen to its own playlist service, with the playlist kept through that
 * service's static shared-playlist getter and setter. Factory methods return new helpers bound to
 * this screen, and to the item where given, for downloads, track-info results, a fallback and an
 * error path. Those helpers fill the package-private info fields and the flag and error text that
 * the overrides report.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820546_7cfa3f69a4_PlaylistManager}.
 */
public class Audioplayer_1594820546_7cfa3f69a4 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * trackInfoShown reports this flag. It is false until a helper sets it.
     */
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820546_7cfa3f69a4_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820546_7cfa3f69a4_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Paired with setSharedPlaylist below, so reads and writes use the same accessor pair.
        return Audioplayer_1594820546_7cfa3f69a4_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820546_7cfa3f69a4_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820546_7cfa3f69a4$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820546_7cfa3f69a4$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820546_7cfa3f69a4$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820546_7cfa3f69a4$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Six entries from this class's own fields, title first and path last. Each is null until
        // written, and a new array is built per call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoReady;
    }

    @Override
    protected String downloadErrorText() {
        // The last message a helper stored, or null if none has been stored.
        return lastErrorMessage;
    }
}

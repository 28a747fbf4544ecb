/*
 * Ties this player screen to the playlist service plainly named PlaylistManager, whose static
 * accessors hold the current playlist. Factory methods give out new helpers bound to this screen,
 * and to the item where given, for download and track-info events. Those helpers share results
 * with the screen through the package-private fields.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link PlaylistManager}.
 */
public class Audioplayer_1594819989_847571d618 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    /**
     * trackInfoShown returns this flag. It is false until a helper sets it.
     */
    boolean infoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594819989_847571d618$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819989_847571d618$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819989_847571d618$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594819989_847571d618$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Six entries in a fixed order, from title to path, all declared in this class. The array
        // is new on each call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoReady;
    }

    @Override
    protected String downloadErrorText() {
        // Whatever message a helper last stored, or null before one is stored.
        return downloadMessage;
    }
}

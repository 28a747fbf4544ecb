/*
 * Fills in the hooks of AudioplayerActivity for one player.
 * Audioplayer_1594819427_1f132572c6_PlaylistManager provides the service class, action prefix and
 * loaded playlist. Four helper classes, created per request, handle downloads and track info and
 * write the fields below, which trackInfoTexts, trackInfoShown and downloadErrorText pass back to
 * the base class.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819427_1f132572c6_PlaylistManager}.
 */
public class Audioplayer_1594819427_1f132572c6 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadStatusMessage;
    /**
     * These start null, and infoLoaded starts false, until a helper writes them.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoPath;
    boolean infoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819427_1f132572c6_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819427_1f132572c6_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Goes through getLoadedPlaylist and setLoadedPlaylist, static calls on the manager.
        return Audioplayer_1594819427_1f132572c6_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819427_1f132572c6_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Builds a separate listener for each request, holding this screen and the item.
        return new Audioplayer_1594819427_1f132572c6$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819427_1f132572c6$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819427_1f132572c6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Created with the screen only.
        return new Audioplayer_1594819427_1f132572c6$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The path is in the sixth slot and the genre in the fourth. Each call returns a new array
        // of the current values.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoLoaded;
    }

    @Override
    protected String downloadErrorText() {
        // Returns downloadStatusMessage, which is null until a helper assigns it.
        return downloadStatusMessage;
    }
}

/*
 * Connects the shared player screen to Audioplayer_1594823235_ba25ba5b30_PlaylistManager and
 * supplies named helper classes for downloads, track info and errors. The helpers write the
 * package-private info fields below and call the four wrappers at the end, which forward to
 * inherited static helpers with this screen as the owner. The playlist accessors use the manager's
 * loaded playlist rather than a current one.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594823235_ba25ba5b30_PlaylistManager}.
 */
public class Audioplayer_1594823235_ba25ba5b30 extends AudioplayerActivity {

    // Kept by its helpers.
    String statusMessage;
    /**
     * The six info fields are read by trackInfoTexts in order. ShowTrackInfoTask fills only the
     * title and path.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * Set to true by ShowTrackInfoTask after the fields are filled and before dialog 2, and
     * returned by trackInfoShown.
     */
    boolean infoChanged;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594823235_ba25ba5b30_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594823235_ba25ba5b30_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Reads the manager's loaded playlist, which is null until that service has loaded or
        // expanded one.
        return Audioplayer_1594823235_ba25ba5b30_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594823235_ba25ba5b30_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioTrackCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594823235_ba25ba5b30_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594823235_ba25ba5b30_ShowTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error task receives only the screen, not the item.
        return new ToastErrorTask(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Order: title, artist, album, year, comment, path.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoChanged;
    }

    @Override
    protected String downloadErrorText() {
        // Null until a helper sets it.
        return statusMessage;
    }

    /** The handler, as its helpers call it. */
    void onTrackInfoDownloaded(AudioItem item, TrackInfo2 trackInfo) {
        // Forwards to the inherited static handler with this screen as the owner whose fields it
        // fills.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void clearPendingRequest() {
        // Called by ShowTrackInfoTask first, to reset the shown texts before the info fields are
        // refilled.
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void refreshInfoDialog() {
        // Called by ShowTrackInfoTask before the fields are assigned.
        dropTrackInfoDialog(this);
    }
}

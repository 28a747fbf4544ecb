/*
 * Gives AudioplayerActivity everything it needs for one concrete player. That means the playlist
 * service class, its action prefix and the playlist slot from
 * Audioplayer_1594819064_d86bdf6450_PlaylistManager, plus named helper classes for downloads and
 * track info. Each helper is built with this screen, and sometimes the item, and writes the info
 * fields and infoDialogRequested. The overrides read those values back. The four instance bridges
 * at the end let a helper call a base routine on this screen.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819064_d86bdf6450_PlaylistManager}.
 */
public class Audioplayer_1594819064_d86bdf6450 extends AudioplayerActivity {

    // Kept by its helpers.
    String statusItemId;
    /**
     * These are null until a helper sets them, and infoDialogRequested starts false.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoExtra;
    String infoDescription;
    boolean infoDialogRequested;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819064_d86bdf6450_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819064_d86bdf6450_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The playlist is taken from the manager's static getter on every call, so it always
        // reflects the last setCurrentPlaylist.
        return Audioplayer_1594819064_d86bdf6450_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819064_d86bdf6450_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Builds a new AudioItemDownloadListener per call, so two requests never share one item.
        return new AudioItemDownloadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioItemRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Takes only the screen; the error helper has no item to work with.
        return new AudioItemToastRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Genre fills the fourth slot here. The array is new on each call, and an unset field
        // gives null in its slot.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoExtra, infoDescription};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoDialogRequested;
    }

    @Override
    protected String downloadErrorText() {
        // The error text is whatever statusItemId holds, or null if no helper has set it.
        return statusItemId;
    }

    /** The handler, as its helpers call it. */
    void handleDownloadResult(AudioItem item, TrackInfo2 trackInfo) {
        // Instance method: the helper calls it on its screen, and it forwards this screen to
        // handleDownloadedTrackInfo.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void onTrackInfoRequestFinished() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void applyTrackInfo() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void prepareInfoDialog() {
        // Only forwards this screen to dropTrackInfoDialog.
        dropTrackInfoDialog(this);
    }
}

/*
 * Plugs Audioplayer_1594819274_31f5afd755_PlaylistManager into AudioplayerActivity as its service
 * class, prefix source and playlist store. The base class also gets four per-request helpers for
 * downloads and track info. Those helpers fill the detail fields, loadError and showingDetails,
 * which the overrides hand back to the base class when it asks.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819274_31f5afd755_PlaylistManager}.
 */
public class Audioplayer_1594819274_31f5afd755 extends AudioplayerActivity {

    // Kept by its helpers.
    String loadError;
    /**
     * Null until a helper writes them, and showingDetails starts false.
     */
    String detailName;
    String detailArtist;
    String detailTitle;
    String detailAlbum;
    String detailComment;
    String detailPath;
    boolean showingDetails;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819274_31f5afd755_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819274_31f5afd755_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Reads through getLoadedPlaylist, a static call on the manager class.
        return Audioplayer_1594819274_31f5afd755_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819274_31f5afd755_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Makes a new listener for every request, with this screen and the item.
        return new Audioplayer_1594819274_31f5afd755$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819274_31f5afd755$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819274_31f5afd755$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Bound to the screen alone, with no item.
        return new Audioplayer_1594819274_31f5afd755$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The name comes first and the path last. Each call makes a new array holding the fields'
        // current values.
        return new String[] {detailName, detailArtist, detailTitle, detailAlbum, detailComment, detailPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingDetails;
    }

    @Override
    protected String downloadErrorText() {
        // Returns loadError, which is null until a helper sets it.
        return loadError;
    }
}

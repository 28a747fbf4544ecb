/*
 * Connects AudioplayerActivity to Audioplayer_1594819016_479a0c28f1_PlaylistManager and to four
 * helper classes for downloads and track info. Through the overrides, the base class asks for the
 * service class, the action prefix and the playlist. It also asks for a new listener, callback or
 * runnable for each request. The helpers in turn fill the text fields and the showingTrackInfo
 * flag, which the last three overrides read back.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819016_479a0c28f1_PlaylistManager}.
 */
public class Audioplayer_1594819016_479a0c28f1 extends AudioplayerActivity {

    // Kept by its helpers.
    String failedDownload;
    /**
     * These stay null until a helper assigns them, and showingTrackInfo starts false.
     */
    String trackInfoItemName;
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoItemLocation;
    boolean showingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819016_479a0c28f1_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819016_479a0c28f1_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Goes through the manager's static getter, so the playlist is not held by this activity
        // instance.
        return Audioplayer_1594819016_479a0c28f1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819016_479a0c28f1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Returns a new listener on every call, bound to this screen and the item passed in.
        return new Audioplayer_1594819016_479a0c28f1$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819016_479a0c28f1$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819016_479a0c28f1$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Unlike the other factories, this one takes no item, so the helper sees only the screen.
        return new Audioplayer_1594819016_479a0c28f1$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The order is fixed, with the item name first and the location last. A fresh array is
        // built on each call from the current values, nulls included.
        return new String[] {trackInfoItemName, trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoComment, trackInfoItemLocation};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until a helper stores a message in failedDownload.
        return failedDownload;
    }
}

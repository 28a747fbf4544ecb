/*
 * Runs the base player screen against its own playlist service with its own helpers, whose fields
 * fill the info dialog and the error log. Its playlist id and file name follow the base class's
 * simple-name rule.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594818918_98216583d8_PlaylistManager}.
 */
public class Audioplayer_1594818918_98216583d8 extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorMessage;
    String streamUrl;
    String showName;
    String imageUrl;
    String homeUrl;
    int trackNumber;
    boolean startPlaying;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594818918_98216583d8_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594818918_98216583d8_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594818918_98216583d8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594818918_98216583d8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594818918_98216583d8$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594818918_98216583d8$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594818918_98216583d8$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594818918_98216583d8$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Only the title slot uses a base field. The other five views show streamUrl, showName,
        // imageUrl, homeUrl and trackNumber, which gives '0' if never set.
        return new String[] {trackTitle, streamUrl, showName, imageUrl, homeUrl, String.valueOf(trackNumber)};
    }

    @Override
    protected boolean trackInfoShown() {
        // startPlaying is the flag that lets onCreateDialog build the info dialog.
        return startPlaying;
    }

    @Override
    protected String downloadErrorText() {
        // lastErrorMessage is what requestTrackInfo logs after a download error.
        return lastErrorMessage;
    }
}

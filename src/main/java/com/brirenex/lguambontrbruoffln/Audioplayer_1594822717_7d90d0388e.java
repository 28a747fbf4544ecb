/*
 * Links AudioplayerActivity to Audioplayer_Service_PlaylistManager, a manager class whose name
 * does not carry this screen's suffix. It uses that manager's getPrefix and its static playlist
 * calls. Factory hooks build this screen's own helper classes, each holding this screen. The
 * helpers fill the dlg_ fields, which trackInfoTexts and trackInfoShown report, and four instance
 * methods pass this screen to inherited static routines.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_Service_PlaylistManager}.
 */
public class Audioplayer_1594822717_7d90d0388e extends AudioplayerActivity {

    // Kept by its helpers.
    String lastDownloadUrl;
    String dlg_title;
    String dlg_artist;
    String dlg_album;
    String dlg_genre;
    String dlg_info;
    String dlg_description;
    /**
     * False on a new screen; trackInfoShown returns it.
     */
    boolean dlg_msgs_show;

    @Override
    protected Class<? extends IntentService> playlistService() {
        // Any other screen that also names Audioplayer_Service_PlaylistManager would share its
        // current playlist through the same static calls.
        return Audioplayer_Service_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_Service_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_Service_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Service_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594822717_7d90d0388e$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594822717_7d90d0388e$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594822717_7d90d0388e$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594822717_7d90d0388e$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The order is title, artist, album, genre, info, description. lastDownloadUrl is excluded
        // and goes only to downloadErrorText.
        return new String[] {dlg_title, dlg_artist, dlg_album, dlg_genre, dlg_info, dlg_description};
    }

    @Override
    protected boolean trackInfoShown() {
        return dlg_msgs_show;
    }

    @Override
    protected String downloadErrorText() {
        return lastDownloadUrl;
    }

    /** The handler, as its helpers call it. */
    void readTrackData(AudioItem item, TrackInfo2 trackInfo) {
        // Passes this screen to the static handleDownloadedTrackInfo, with the item and the info
        // unchanged.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void cstatusOnShow() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void dialogMsgsInit() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void cstatusPause() {
        dropTrackInfoDialog(this);
    }
}

/*
 * Connects the shared player screen to Audioplayer_1594823165_35048a720d_PlaylistManager and
 * supplies four numbered helper classes, each constructed with this screen. Those helpers write
 * the package-private info fields below, and trackInfoTexts and trackInfoShown return them to the
 * base class. The four wrappers at the end forward to inherited static helpers with this screen as
 * the owner.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594823165_35048a720d_PlaylistManager}.
 */
public class Audioplayer_1594823165_35048a720d extends AudioplayerActivity {

    // Kept by its helpers.
    String lastDownloadError;
    /**
     * The six info fields are read by trackInfoTexts in the order they are declared.
     */
    String infoItemName;
    String infoPrimaryText;
    String infoSecondaryText;
    String infoExtraText;
    String infoNote;
    String infoItemDetail;
    /**
     * Returned by trackInfoShown to tell the base class the texts are ready.
     */
    boolean infoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594823165_35048a720d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // This manager's prefix accessor is getPrefix, not getActionPrefix, and the screen uses
        // the prefix to match the service's broadcasts.
        return Audioplayer_1594823165_35048a720d_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594823165_35048a720d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594823165_35048a720d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // The listener gets this screen and the item, so it can record a failure in
        // lastDownloadError.
        return new Audioplayer_1594823165_35048a720d$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594823165_35048a720d$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594823165_35048a720d$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594823165_35048a720d$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Order: item name, primary, secondary, extra, note, detail. Helpers must fill the fields
        // to match the slots the base class expects.
        return new String[] {infoItemName, infoPrimaryText, infoSecondaryText, infoExtraText, infoNote, infoItemDetail};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoReady;
    }

    @Override
    protected String downloadErrorText() {
        // Null until a helper sets it.
        return lastDownloadError;
    }

    /** The handler, as its helpers call it. */
    void handleTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        // Forwards to the inherited static handler with this screen as the owner whose fields it
        // fills.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void resetTrackInfo() {
        // Like the three wrappers below, this exposes an inherited static helper as an instance
        // method bound to this screen.
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void updateTrackView() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void refreshTrackUi() {
        dropTrackInfoDialog(this);
    }
}

/*
 * Binds the shared player screen in AudioplayerActivity to one playlist service and one set of
 * track-info helpers. The overrides give the base class its IntentService class, its action prefix
 * and its playlist slot, all from Audioplayer_1594818968_2a4e18c22e_PlaylistManager. They also
 * build a fresh download listener, info callback or runnable for each request. The helpers write
 * the text fields and the shown flag, which trackInfoTexts, trackInfoShown and downloadErrorText
 * read back. The four static bridges at the end let a helper run a base routine on the screen it
 * holds.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594818968_2a4e18c22e_PlaylistManager}.
 */
public class Audioplayer_1594818968_2a4e18c22e extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadErrorMessage;
    /**
     * All six text fields are null until a helper writes them, and trackInfoShown starts false.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoDetails;
    String infoExtra;
    String infoPath;
    boolean trackInfoShown;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594818968_2a4e18c22e_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594818968_2a4e18c22e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // The playlist is read and written only through static calls on the manager class, never
        // through a field of this screen.
        return Audioplayer_1594818968_2a4e18c22e_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594818968_2a4e18c22e_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call builds a new listener tied to this screen and the given item, so each request
        // keeps its own item.
        return new TrackInfoDownloadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoReceiver(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ResetTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Builds a new array on every call from the fields as they are at that moment, title first
        // and path last. If only infoTitle is set, the result is that title followed by five
        // nulls. Later writes don't change an array already returned.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoDetails, infoExtra, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoShown;
    }

    @Override
    protected String downloadErrorText() {
        return downloadErrorMessage;
    }

    /** The handler, as its helpers call it. */
    static void onTrackDownloaded(Audioplayer_1594818968_2a4e18c22e screen, AudioItem item, TrackInfo2 trackInfo) {
        // Static, so the helper passes the screen it holds; the work happens in
        // handleDownloadedTrackInfo.
        handleDownloadedTrackInfo(screen, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    static void stopTrackInfoLookup(Audioplayer_1594818968_2a4e18c22e screen) {
        resetShownTexts(screen);
    }

    /** UPDATE, as its helpers call it. */
    static void updateTrackInfoViews(Audioplayer_1594818968_2a4e18c22e screen) {
        updateShownTexts(screen);
    }

    /** PREPARE, as its helpers call it. */
    static void refreshPlayerState(Audioplayer_1594818968_2a4e18c22e screen) {
        // Only calls dropTrackInfoDialog for the given screen and changes nothing here.
        dropTrackInfoDialog(screen);
    }
}

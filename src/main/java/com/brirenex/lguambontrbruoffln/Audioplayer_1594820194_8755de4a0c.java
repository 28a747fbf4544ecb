/*
 * Ties this player screen to its own playlist service, whose static getter and setter hold the
 * current playlist. Each factory method returns a named helper bound to this screen, and to the
 * item where given. The download listener calls handleDownloadedTrack when a download finishes and
 * writes failedFilename on selected errors, and downloadErrorText then returns that filename. Four
 * wrappers hand this screen to the static helpers of AudioplayerActivity.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820194_8755de4a0c_PlaylistManager}.
 */
public class Audioplayer_1594820194_8755de4a0c extends AudioplayerActivity {

    // Kept by its helpers.
    String failedFilename;
    String trackInfoName;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoComment;
    String trackInfoPath;
    /**
     * trackInfoShown returns this flag. It is false until a helper sets it.
     */
    boolean trackInfoRequested;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820194_8755de4a0c_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820194_8755de4a0c_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820194_8755de4a0c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820194_8755de4a0c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call makes a new listener holding this screen and the item, so events for different
        // items stay apart.
        return new Audioplayer_1594820194_8755de4a0c_AudioItemDownloadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ShowUnableToGetInfoRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // trackInfoName comes first and trackInfoPath last, in a new array per call.
        return new String[] {trackInfoName, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoRequested;
    }

    @Override
    protected String downloadErrorText() {
        // Holds only the latest filename, because each qualifying error overwrites it and nothing
        // here clears it.
        return failedFilename;
    }

    /** The handler, as its helpers call it. */
    void handleDownloadedTrack(AudioItem item, TrackInfo2 trackInfo) {
        // This is the method the download listener calls. It passes this screen on as the first
        // argument.
        handleDownloadedTrackInfo(this, item, trackInfo);
    }

    /** RESET, as its helpers call it. */
    void addPlaylistTracks() {
        resetShownTexts(this);
    }

    /** UPDATE, as its helpers call it. */
    void initializeDialog() {
        updateShownTexts(this);
    }

    /** PREPARE, as its helpers call it. */
    void prepareTrackInfo() {
        dropTrackInfoDialog(this);
    }
}

/*
 * Connects the shared player screen to Audioplayer_1594822850_2908f63497_PlaylistManager and
 * supplies its own track-info helpers. The factory methods hand this screen to TrackListener, the
 * TrackInfoCallback class and two Runnables, and those helpers write the package-private fields
 * below. trackInfoTexts and trackInfoShown then read those fields back for the base class. The
 * playlist accessors read and replace the manager's static loadedPlaylist.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594822850_2908f63497_PlaylistManager}.
 */
public class Audioplayer_1594822850_2908f63497 extends AudioplayerActivity {

    // Kept by its helpers.
    String failedArtist;
    String trackSummary;
    String trackDetails;
    String trackImage;
    /**
     * Set to true by the TrackInfoCallback class only after every text field is filled and just
     * before dialog 2 opens.
     */
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594822850_2908f63497_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594822850_2908f63497_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Returns the manager's static loadedPlaylist, which is null until a load or expand
        // succeeds.
        return Audioplayer_1594822850_2908f63497_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        // Replacing it here changes the playlist that the manager's later SAVE and EXPAND requests
        // work on.
        Audioplayer_1594822850_2908f63497_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new TrackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594822850_2908f63497_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new ShowTrackInfoErrorTask(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Fixed order: title, artist, album, summary, details, image. The TrackInfoCallback class
        // fills summary from the genre, leaves details empty and puts the item's path in image.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackSummary, trackDetails, trackImage};
    }

    @Override
    protected boolean trackInfoShown() {
        return trackInfoReady;
    }

    @Override
    protected String downloadErrorText() {
        return failedArtist;
    }
}

/*
 * Ties this player screen to its own playlist service and reads and writes the current playlist
 * through that service's static accessors. The factory methods return new helpers for downloads,
 * track-info results, a fallback and an error path. Each helper is bound to this screen, and to
 * the item where one is given, and shares state with the screen through the three package-private
 * fields.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819798_cf389460e3_PlaylistManager}.
 */
public class Audioplayer_1594819798_cf389460e3 extends AudioplayerActivity {

    // Kept by its helpers.
    String statusMessage;
    String trackSource;
    /**
     * Starts false and stays so until a helper sets it; trackInfoShown returns it unchanged.
     */
    boolean showTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819798_cf389460e3_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819798_cf389460e3_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594819798_cf389460e3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819798_cf389460e3_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594819798_cf389460e3$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819798_cf389460e3$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819798_cf389460e3$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594819798_cf389460e3$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The sixth entry is trackSource and the other five are inherited fields. A fresh array is
        // made per call, and unset entries come back as null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource};
    }

    @Override
    protected boolean trackInfoShown() {
        return showTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        return statusMessage;
    }
}

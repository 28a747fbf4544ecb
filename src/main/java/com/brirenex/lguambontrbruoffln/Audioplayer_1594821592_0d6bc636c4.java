/*
 * Hooks AudioplayerActivity up to Audioplayer_1594821592_0d6bc636c4_PlaylistManager and to helper
 * classes that receive this screen. All playlist state is reached through the manager's static
 * calls. The class adds failedFileName, trackFileName and showingTrackInfo to the inherited track
 * texts. It reports them through trackInfoTexts, trackInfoShown and downloadErrorText.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821592_0d6bc636c4_PlaylistManager}.
 */
public class Audioplayer_1594821592_0d6bc636c4 extends AudioplayerActivity {

    // Kept by its helpers.
    String failedFileName;
    String trackFileName;
    /**
     * False on a new screen, and this is what trackInfoShown reports.
     */
    boolean showingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821592_0d6bc636c4_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821592_0d6bc636c4_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821592_0d6bc636c4_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821592_0d6bc636c4_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594821592_0d6bc636c4$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        // Each call makes a new callback bound to this screen and the item.
        return new Audioplayer_1594821592_0d6bc636c4$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821592_0d6bc636c4$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821592_0d6bc636c4$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Index 5 is trackFileName, the only entry declared here; the rest are inherited. A new
        // array is made on each call.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackFileName};
    }

    @Override
    protected boolean trackInfoShown() {
        return showingTrackInfo;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null until failedFileName is set.
        return failedFileName;
    }
}

/*
 * Joins AudioplayerActivity to Audioplayer_1594821435_44c5461fa2_PlaylistManager and to this
 * screen's own helper classes. The current playlist is fetched and stored by static calls on the
 * manager, never on this instance. Only trackYear, trackPath and showTrackInfo are declared here.
 * downloadErrorText is not overridden, so that text comes from AudioplayerActivity.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821435_44c5461fa2_PlaylistManager}.
 */
public class Audioplayer_1594821435_44c5461fa2 extends AudioplayerActivity {

    // Kept by its helpers.
    String trackYear;
    String trackPath;
    /**
     * Starts false, so a new screen reports that no info is shown.
     */
    boolean showTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821435_44c5461fa2_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821435_44c5461fa2_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821435_44c5461fa2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821435_44c5461fa2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594821435_44c5461fa2$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594821435_44c5461fa2$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821435_44c5461fa2$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821435_44c5461fa2$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The fourth entry is trackYear, where most sibling screens put a genre. trackTitle,
        // trackArtist, trackAlbum and trackComment are inherited.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return showTrackInfo;
    }
}

/*
 * Runs the base player screen against its own playlist service and swaps in its own four helpers.
 * Those helpers keep different fields, so the three hand-on methods map them onto the base's
 * slots. The last two info views get trackExtra and trackDuration, infoLoaded gates the info
 * dialog, and pendingPath is the text logged on a download error.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594818737_84133ac1bf_PlaylistManager}.
 */
public class Audioplayer_1594818737_84133ac1bf extends AudioplayerActivity {

    // Kept by its helpers.
    String pendingPath;
    String trackExtra;
    String trackDuration;
    boolean infoLoaded;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594818737_84133ac1bf_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594818737_84133ac1bf_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594818737_84133ac1bf_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594818737_84133ac1bf_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594818737_84133ac1bf$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594818737_84133ac1bf$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594818737_84133ac1bf$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594818737_84133ac1bf$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // trackTitle through trackGenre are the base class's fields; only the comment and
        // description slots come from this class.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackExtra, trackDuration};
    }

    @Override
    protected boolean trackInfoShown() {
        // onCreateDialog builds the info dialog only once the helpers set infoLoaded.
        return infoLoaded;
    }

    @Override
    protected String downloadErrorText() {
        // Whatever the helpers store in pendingPath is what requestTrackInfo logs as the error.
        return pendingPath;
    }
}

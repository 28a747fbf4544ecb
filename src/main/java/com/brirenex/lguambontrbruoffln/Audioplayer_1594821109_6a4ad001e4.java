/*
 * Attaches AudioplayerActivity to Audioplayer_1594821109_6a4ad001e4_PlaylistManager and to this
 * screen's own helper classes; the action prefix comes from the manager's getPrefix. Reading or
 * replacing the current playlist is a static call on the manager, so every instance of this screen
 * shares it. The helpers fill the m-prefixed fields, which are then answered back through
 * trackInfoTexts, trackInfoShown and downloadErrorText.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594821109_6a4ad001e4_PlaylistManager}.
 */
public class Audioplayer_1594821109_6a4ad001e4 extends AudioplayerActivity {

    // Kept by its helpers.
    String mTopMessage;
    String mCurrentTrackId;
    String mCurrentTrackInfoUrl;
    String mCurrentTrackTitle;
    String mCurrentTrackArtist;
    String mCurrentTrackAlbum;
    String mCurrentTrackIdMeta;
    /**
     * trackInfoShown returns this value, so it is false for a new screen.
     */
    boolean mKeepScreenOn;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594821109_6a4ad001e4_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594821109_6a4ad001e4_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594821109_6a4ad001e4_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594821109_6a4ad001e4_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594821109_6a4ad001e4$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594821109_6a4ad001e4$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594821109_6a4ad001e4$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594821109_6a4ad001e4$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Returns six entries, with mCurrentTrackId first and mCurrentTrackIdMeta last.
        // mTopMessage is left out and goes only to downloadErrorText.
        return new String[] {mCurrentTrackId, mCurrentTrackInfoUrl, mCurrentTrackTitle, mCurrentTrackArtist, mCurrentTrackAlbum, mCurrentTrackIdMeta};
    }

    @Override
    protected boolean trackInfoShown() {
        return mKeepScreenOn;
    }

    @Override
    protected String downloadErrorText() {
        // Returns null while mTopMessage has not been set.
        return mTopMessage;
    }
}

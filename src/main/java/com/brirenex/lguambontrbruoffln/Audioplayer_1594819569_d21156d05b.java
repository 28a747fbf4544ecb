/*
 * Binds AudioplayerActivity to Audioplayer_1594819569_d21156d05b_PlaylistManager for the service
 * class, action prefix and shared playlist. It also binds the base class to four helper classes,
 * created per request, for downloads and track info. Only trackInfoReady is kept here;
 * trackInfoTexts and downloadErrorText are not overridden, so those come from AudioplayerActivity.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819569_d21156d05b_PlaylistManager}.
 */
public class Audioplayer_1594819569_d21156d05b extends AudioplayerActivity {

    // Kept by its helpers.
    boolean trackInfoReady;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819569_d21156d05b_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594819569_d21156d05b_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Uses the manager class's static getSharedPlaylist and setSharedPlaylist.
        return Audioplayer_1594819569_d21156d05b_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819569_d21156d05b_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A new listener for every request, bound to this screen and the item.
        return new Audioplayer_1594819569_d21156d05b$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819569_d21156d05b$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819569_d21156d05b$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error helper receives only the screen.
        return new Audioplayer_1594819569_d21156d05b$19(this);
    }

    @Override
    protected boolean trackInfoShown() {
        // Reports trackInfoReady, which is false until a helper sets it.
        return trackInfoReady;
    }
}

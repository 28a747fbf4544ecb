/*
 * Ties this player screen to its own playlist service by overriding only the four playlist hooks.
 * The service class and its action prefix are returned, and the current playlist is read and
 * written through the service's static getter and setter.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with the helpers of {@link AudioplayerActivity}. Its playlist service is
 * {@link Audioplayer_1594820660_1d0af17586_PlaylistManager}.
 */
public class Audioplayer_1594820660_1d0af17586 extends AudioplayerActivity {

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820660_1d0af17586_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820660_1d0af17586_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820660_1d0af17586_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820660_1d0af17586_PlaylistManager.setCurrentPlaylist(playlist);
    }
}

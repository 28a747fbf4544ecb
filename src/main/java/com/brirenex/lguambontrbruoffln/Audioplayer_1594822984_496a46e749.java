/*
 * Connects the shared player screen of AudioplayerActivity to one playlist service. Each override
 * forwards to a static member of Audioplayer_1594822984_496a46e749_PlaylistManager, so the screen
 * keeps no playlist of its own and shares the one held by that class.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with the helpers of {@link AudioplayerActivity}. Its playlist service is
 * {@link Audioplayer_1594822984_496a46e749_PlaylistManager}.
 */
public class Audioplayer_1594822984_496a46e749 extends AudioplayerActivity {

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594822984_496a46e749_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // The screen uses this prefix to match the service's broadcasts.
        return Audioplayer_1594822984_496a46e749_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594822984_496a46e749_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594822984_496a46e749_PlaylistManager.setCurrentPlaylist(playlist);
    }
}

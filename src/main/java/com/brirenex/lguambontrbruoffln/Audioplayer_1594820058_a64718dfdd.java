/*
 * Ties this player screen to its own playlist service through the four playlist hooks alone. The
 * screen reads and writes the playlist with the service's static shared-playlist getter and
 * setter.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with the helpers of {@link AudioplayerActivity}. Its playlist service is
 * {@link Audioplayer_1594820058_a64718dfdd_PlaylistManager}.
 */
public class Audioplayer_1594820058_a64718dfdd extends AudioplayerActivity {

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820058_a64718dfdd_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820058_a64718dfdd_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Reads through the shared-playlist getter, and setCurrentPlaylist writes through the
        // matching setter, so the two stay paired.
        return Audioplayer_1594820058_a64718dfdd_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820058_a64718dfdd_PlaylistManager.setSharedPlaylist(playlist);
    }
}

/*
 * Ties this player screen to its own playlist service, whose static cached-playlist getter and
 * setter hold the current playlist. Factory methods return new helpers for download and track-info
 * events, bound to this screen and, where given, the item. The six edit fields and the flag are
 * package-private so those helpers can fill them.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820124_ea651d1d66_PlaylistManager}.
 */
public class Audioplayer_1594820124_ea651d1d66 extends AudioplayerActivity {

    // Kept by its helpers.
    String editTitle;
    String editArtist;
    String editAlbum;
    String editYear;
    String editComment;
    String editFileName;
    /**
     * Reported unchanged by trackInfoShown. It is false until a helper sets it.
     */
    boolean editingTrackInfo;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820124_ea651d1d66_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820124_ea651d1d66_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Paired with setCachedPlaylist in setCurrentPlaylist. Changing one accessor without the
        // other splits reads from writes.
        return Audioplayer_1594820124_ea651d1d66_PlaylistManager.getCachedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820124_ea651d1d66_PlaylistManager.setCachedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1594820124_ea651d1d66$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594820124_ea651d1d66$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594820124_ea651d1d66$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new Audioplayer_1594820124_ea651d1d66$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // A new array each call, title first and editFileName last. Unset entries come back as
        // null.
        return new String[] {editTitle, editArtist, editAlbum, editYear, editComment, editFileName};
    }

    @Override
    protected boolean trackInfoShown() {
        return editingTrackInfo;
    }
}

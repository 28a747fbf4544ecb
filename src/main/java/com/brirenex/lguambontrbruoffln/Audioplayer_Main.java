/*
 * Connects the shared player screen of AudioplayerActivity to PlaylistManager, and passes the
 * current playlist and action prefix through PlaylistManager's static methods. It supplies the
 * download listener, track info callback, fallback and error helpers as Audioplayer_Main$16 to
 * $19. The base class reads back the tag fields, pending flag and error text that those helpers
 * fill, through trackInfoTexts, trackInfoShown and downloadErrorText.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * The main player screen. Its playlist service is {@link PlaylistManager}.
 */
public class Audioplayer_Main extends AudioplayerActivity {

    // Kept by its helpers, Audioplayer_Main$16..$19.
    String trackInfoError;
    String tagTitle;
    String tagArtist;
    String tagAlbum;
    String tagGenre;
    String tagComment;
    String tagFilePath;
    boolean tagEditorPending;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call builds a new helper that is bound to this screen and the given item.
        return new Audioplayer_Main$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_Main$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_Main$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // The error helper takes only the screen, not an item.
        return new Audioplayer_Main$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The order is title, artist, album, genre, comment, path. A new array is built on each
        // call, so writing into it leaves the fields unchanged.
        return new String[] {tagTitle, tagArtist, tagAlbum, tagGenre, tagComment, tagFilePath};
    }

    @Override
    protected boolean trackInfoShown() {
        // Reports the pending flag that the helpers set.
        return tagEditorPending;
    }

    @Override
    protected String downloadErrorText() {
        return trackInfoError;
    }
}

/*
 * Completes AudioplayerActivity for Audioplayer_1594819693_be7781a3b6_PlaylistManager, taking the
 * service class, prefix and shared playlist from it. Four helper classes, one new instance per
 * request, handle downloads and track info. They write the info fields, downloadErrorMessage and
 * infoDialogPending, which the three reading overrides return to the base class.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594819693_be7781a3b6_PlaylistManager}.
 */
public class Audioplayer_1594819693_be7781a3b6 extends AudioplayerActivity {

    // Kept by its helpers.
    String downloadErrorMessage;
    /**
     * These start null, and infoDialogPending starts false, until a helper sets them.
     */
    String infoName;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoComment;
    String infoPath;
    boolean infoDialogPending;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594819693_be7781a3b6_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // The action prefix comes from getPackagePrefix here, not getActionPrefix.
        return Audioplayer_1594819693_be7781a3b6_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        // Uses the manager's static getSharedPlaylist and setSharedPlaylist.
        return Audioplayer_1594819693_be7781a3b6_PlaylistManager.getSharedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594819693_be7781a3b6_PlaylistManager.setSharedPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A fresh listener per call, holding this screen and the item.
        return new Audioplayer_1594819693_be7781a3b6$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1594819693_be7781a3b6$17(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1594819693_be7781a3b6$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        // Gets the screen but no item.
        return new Audioplayer_1594819693_be7781a3b6$19(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // The name is first and the path last. Each call returns a new array of the fields'
        // current values.
        return new String[] {infoName, infoTitle, infoArtist, infoAlbum, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoDialogPending;
    }

    @Override
    protected String downloadErrorText() {
        // Null until a helper stores text in downloadErrorMessage.
        return downloadErrorMessage;
    }
}

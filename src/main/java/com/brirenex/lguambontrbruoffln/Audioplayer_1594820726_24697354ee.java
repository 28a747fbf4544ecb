/*
 * Ties this player screen to its own playlist service, whose static getter and setter hold the
 * current playlist. Each factory method returns a named helper bound to this screen, and to the
 * item where given. The track-info callback fills the info fields, sets infoDialogPending and
 * shows dialog 2. The other helpers cover download events, a fallback and an error path.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;

/**
 * A player screen with helpers of its own.
 * Its playlist service is {@link Audioplayer_1594820726_24697354ee_PlaylistManager}.
 */
public class Audioplayer_1594820726_24697354ee extends AudioplayerActivity {

    // Kept by its helpers.
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * Set to true by the track-info callback just before it shows dialog 2. trackInfoShown returns
     * it.
     */
    boolean infoDialogPending;

    @Override
    protected Class<? extends IntentService> playlistService() {
        return Audioplayer_1594820726_24697354ee_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return Audioplayer_1594820726_24697354ee_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist currentPlaylist() {
        return Audioplayer_1594820726_24697354ee_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1594820726_24697354ee_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioplayerItemCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        // A new callback per item, so a result is always written back with the item it was
        // requested for.
        return new Audioplayer_1594820726_24697354ee_AudioplayerTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioplayerTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoError() {
        return new AudioplayerTrackInfoErrorRunnable(this);
    }

    @Override
    protected String[] trackInfoTexts() {
        // Title first and path last, all from fields the callback writes.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath};
    }

    @Override
    protected boolean trackInfoShown() {
        return infoDialogPending;
    }

    @Override
    protected String downloadErrorText() {
        // The last message a helper stored, or null if none has been stored.
        return lastErrorMessage;
    }
}

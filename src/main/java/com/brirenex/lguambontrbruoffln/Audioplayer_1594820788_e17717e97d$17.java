/*
 * Callback that fills the activity's track fields from a TrackInfo, using empty strings when it is
 * null, then applies them, marks track info as loaded and replaces dialog 3 with dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820788_e17717e97d$17 implements TrackInfoCallback {
    final Audioplayer_1594820788_e17717e97d activity;
    final AudioItem audioItem;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1594820788_e17717e97d.clearPendingTrackInfo(this.activity);
        // Title and path always come from the AudioItem rather than the TrackInfo, and the comment
        // is always cleared.
        this.activity.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        Audioplayer_1594820788_e17717e97d.applyTrackInfo(this.activity);
        this.activity.trackInfoLoaded = true;
        // Here the timeout is cancelled after the fields are applied; $18 cancels it before
        // filling them.
        Audioplayer_1594820788_e17717e97d.cancelTrackInfoTimeout(this.activity);
        this.activity.showDialog(2);
    }

    Audioplayer_1594820788_e17717e97d$17(Audioplayer_1594820788_e17717e97d audioplayer_1594820788_e17717e97d, AudioItem audioItem) {
        this.activity = audioplayer_1594820788_e17717e97d;
        this.audioItem = audioItem;
    }
}

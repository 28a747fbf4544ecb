/*
 * Runnable that fills the track fields from the AudioItem alone, with artist, album, genre and
 * comment empty, then applies them and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820788_e17717e97d$18 implements Runnable {
    final Audioplayer_1594820788_e17717e97d activity;
    final AudioItem audioItem;

    Audioplayer_1594820788_e17717e97d$18(Audioplayer_1594820788_e17717e97d audioplayer_1594820788_e17717e97d, AudioItem audioItem) {
        this.activity = audioplayer_1594820788_e17717e97d;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Ends in the same state as $17 given a null TrackInfo; only the timeout is cancelled
        // earlier, before the fields are filled.
        this.activity.removeDialog(3);
        Audioplayer_1594820788_e17717e97d.clearPendingTrackInfo(this.activity);
        Audioplayer_1594820788_e17717e97d.cancelTrackInfoTimeout(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.path;
        Audioplayer_1594820788_e17717e97d.applyTrackInfo(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}

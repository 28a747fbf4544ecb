/*
 * Runnable that repeats the track-info callback's steps without any track information: only the
 * audio item's title and path are kept, and artist, album, genre and comment are blank.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819743_b356606947$18 implements Runnable {
    final Audioplayer_1594819743_b356606947 owner;
    final AudioItem audioItem;

    Audioplayer_1594819743_b356606947$18(Audioplayer_1594819743_b356606947 paramAudioplayer_1594819743_b356606947, AudioItem paramAudioItem) {
        this.owner = paramAudioplayer_1594819743_b356606947;
        this.audioItem = paramAudioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.lrcReset();
        // Unlike the callback, lrcStart runs right after the reset, before the track fields are
        // filled and updated.
        this.owner.lrcStart();
        this.owner.trackTitle = this.audioItem.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackPath = this.audioItem.path;
        this.owner.updateTrackInfo();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}

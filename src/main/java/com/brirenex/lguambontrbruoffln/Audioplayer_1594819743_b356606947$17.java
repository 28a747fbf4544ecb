/*
 * Callback that, once track information arrives, closes dialog 3, fills the owner's track fields
 * and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819743_b356606947$17 implements TrackInfoCallback {
    final Audioplayer_1594819743_b356606947 owner;
    final AudioItem audioItem;

    Audioplayer_1594819743_b356606947$17(Audioplayer_1594819743_b356606947 paramAudioplayer_1594819743_b356606947, AudioItem paramAudioItem) {
        this.owner = paramAudioplayer_1594819743_b356606947;
        this.audioItem = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.lrcReset();
        this.owner.trackTitle = this.audioItem.title;
        // A null result still shows the dialog, with artist, album and genre blank. The title and
        // path always come from the audio item, and the comment is always cleared.
        if (trackInfo == null) {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        } else {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackGenre = trackInfo.genre;
        }
        this.owner.trackComment = "";
        this.owner.trackPath = this.audioItem.path;
        // The fields are set before updateTrackInfo so it works with the new values; lrcStart runs
        // only after the update, following the earlier lrcReset.
        this.owner.updateTrackInfo();
        this.owner.showingTrackInfo = true;
        this.owner.lrcStart();
        this.owner.showDialog(2);
    }
}

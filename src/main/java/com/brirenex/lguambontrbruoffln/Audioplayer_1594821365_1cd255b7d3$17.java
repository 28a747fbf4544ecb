/*
 * Track-info callback that closes dialog 3, fills the player's track fields from one audio item
 * and the looked-up TrackInfo, refreshes the shown texts and opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821365_1cd255b7d3$17 implements TrackInfoCallback {

    final AudioItem item /* synthetic */;
    final Audioplayer_1594821365_1cd255b7d3 outer;

    Audioplayer_1594821365_1cd255b7d3$17(Audioplayer_1594821365_1cd255b7d3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1594821365_1cd255b7d3.resetShownTexts(this.outer);
        this.outer.trackTitle = this.item.title;
        // A null TrackInfo still opens the dialog, with artist, album and genre blank; the title
        // and path always come from the item, and the comment is always cleared.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackGenre = trackInfo.genre;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        Audioplayer_1594821365_1cd255b7d3.updateShownTexts(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1594821365_1cd255b7d3.dropTrackInfoDialog(this.outer);
        this.outer.showDialog(2);
    }
}

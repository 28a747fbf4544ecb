/*
 * Fallback for showing one audio item without track metadata: it closes dialog 3 and clears the
 * shown texts, sets the title and path from the item with artist, album, genre and comment blank,
 * and opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821365_1cd255b7d3$18 implements Runnable {

    final AudioItem item /* synthetic */;
    final Audioplayer_1594821365_1cd255b7d3 outer;

    Audioplayer_1594821365_1cd255b7d3$18(Audioplayer_1594821365_1cd255b7d3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1594821365_1cd255b7d3.resetShownTexts(this.outer);
        // Unlike the TrackInfo callback, this runs dropTrackInfoDialog before the fields are set.
        Audioplayer_1594821365_1cd255b7d3.dropTrackInfoDialog(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        Audioplayer_1594821365_1cd255b7d3.updateShownTexts(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}

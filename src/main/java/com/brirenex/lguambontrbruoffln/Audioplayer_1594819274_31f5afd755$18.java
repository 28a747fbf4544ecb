/*
 * Fallback when no track info is available. It closes dialog 3 and opens dialog 2 with only the
 * item's title and path filled in. Artist, title, album and comment are set empty.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819274_31f5afd755$18 implements Runnable {
    final Audioplayer_1594819274_31f5afd755 audioplayer;
    final AudioItem item;

    Audioplayer_1594819274_31f5afd755$18(Audioplayer_1594819274_31f5afd755 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1594819274_31f5afd755.resetShownTexts(this.audioplayer);
        // Unlike the track-info callback, the dialog is dropped before the fields are refilled.
        // The fields are only used once showDialog runs.
        Audioplayer_1594819274_31f5afd755.dropTrackInfoDialog(this.audioplayer);
        this.audioplayer.detailName = this.item.title;
        this.audioplayer.detailArtist = "";
        this.audioplayer.detailTitle = "";
        this.audioplayer.detailAlbum = "";
        this.audioplayer.detailComment = "";
        this.audioplayer.detailPath = this.item.path;
        Audioplayer_1594819274_31f5afd755.updateShownTexts(this.audioplayer);
        this.audioplayer.showingDetails = true;
        this.audioplayer.showDialog(2);
    }
}

/*
 * Track-info callback for one audio item. It closes dialog 3, clears and then refills the player's
 * detail fields from the item and the received info, refreshes the shown texts, and opens dialog 2
 * with showingDetails set.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819274_31f5afd755$17 implements TrackInfoCallback {
    final Audioplayer_1594819274_31f5afd755 audioplayer;
    final AudioItem item;

    Audioplayer_1594819274_31f5afd755$17(Audioplayer_1594819274_31f5afd755 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1594819274_31f5afd755.resetShownTexts(this.audioplayer);
        this.audioplayer.detailName = this.item.title;
        // A null result blanks artist, title and album instead of keeping values from an earlier
        // item.
        if (trackInfo != null) {
            this.audioplayer.detailArtist = trackInfo.artist;
            this.audioplayer.detailTitle = trackInfo.title;
            this.audioplayer.detailAlbum = trackInfo.album;
        } else {
            this.audioplayer.detailArtist = "";
            this.audioplayer.detailTitle = "";
            this.audioplayer.detailAlbum = "";
        }
        // The comment field is always cleared, because TrackInfo supplies no comment here.
        this.audioplayer.detailComment = "";
        this.audioplayer.detailPath = this.item.path;
        Audioplayer_1594819274_31f5afd755.updateShownTexts(this.audioplayer);
        // The flag and the dropped track-info dialog are set before showDialog(2), so that
        // dialog's setup sees the new state.
        this.audioplayer.showingDetails = true;
        Audioplayer_1594819274_31f5afd755.dropTrackInfoDialog(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}

/*
 * Runnable for one audio item that shows dialog 2 with only the item's path and description filled
 * in, after removing dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820922_40e962701f$18 implements Runnable {
    final Audioplayer_1594820922_40e962701f activity;
    final AudioItem item;

    Audioplayer_1594820922_40e962701f$18(Audioplayer_1594820922_40e962701f audioplayer_1594820922_40e962701f, AudioItem audioItem) {
        this.activity = audioplayer_1594820922_40e962701f;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same as the callback path with no track info, except that dropTrackInfoDialog runs here before
        // the info fields and trackInfoLoaded are set.
        this.activity.removeDialog(3);
        Audioplayer_1594820922_40e962701f.resetShownTexts(this.activity);
        Audioplayer_1594820922_40e962701f.dropTrackInfoDialog(this.activity);
        this.activity.infoFileName = this.item.path;
        // Artist, title, album and comment are blanked so text from an earlier item is not shown.
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1594820922_40e962701f.updateShownTexts(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}

/*
 * Opens the info dialog for an audio item using only the item's own title and description, with
 * artist, album, genre and comment left empty. Unlike the info callback, it drops the track info
 * dialog before setting the fields rather than after.
 */
package com.brirenex.lguambontrbruoffln;

final class TrackInfoDefaultsRunnable implements Runnable {
    final Audioplayer_1594821648_407645bf6a outer;
    final AudioItem item;

   TrackInfoDefaultsRunnable(Audioplayer_1594821648_407645bf6a a, AudioItem audioItem) {
        outer = a;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1594821648_407645bf6a.resetShownTexts(outer);
        Audioplayer_1594821648_407645bf6a.dropTrackInfoDialog(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1594821648_407645bf6a.updateShownTexts(outer);
        outer.infoDialogOpen = true;
        outer.showDialog(2);
    }
}

/*
 * Fills the player's info fields for one audio item from the looked-up track info, using empty
 * artist, album and genre when that info is null. Title and description always come from the item.
 * The shown texts are reset before the fields change and updated after them, and dialog 2 opens
 * only once every field is set.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioItemInfoCallback implements TrackInfoCallback {
    final Audioplayer_1594821648_407645bf6a outer;
    final AudioItem item;

   AudioItemInfoCallback(Audioplayer_1594821648_407645bf6a a, AudioItem audioItem) {
        outer = a;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1594821648_407645bf6a.resetShownTexts(outer);
        outer.infoTitle = item.title;
        if(trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1594821648_407645bf6a.updateShownTexts(outer);
        outer.infoDialogOpen = true;
        Audioplayer_1594821648_407645bf6a.dropTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}

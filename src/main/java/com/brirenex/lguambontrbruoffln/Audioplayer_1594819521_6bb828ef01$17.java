package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819521_6bb828ef01$17 implements TrackInfoCallback {
    final Audioplayer_1594819521_6bb828ef01 outer;
    final AudioItem val$item;

    Audioplayer_1594819521_6bb828ef01$17(Audioplayer_1594819521_6bb828ef01 this$0, AudioItem audioitem) {
        outer = this$0;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1594819521_6bb828ef01.resetShownTexts(outer);
        outer.trackInfoTitle = val$item.title;
        // With a null result the dialog still shows title and url, with artist, album and genre
        // blank.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        // Description is always blank on this path. Every field is assigned before showDialog(2).
        outer.trackInfoDescription = "";
        outer.trackInfoUrl = val$item.path;
        Audioplayer_1594819521_6bb828ef01.updateShownTexts(outer);
        outer.trackInfoUpdated = true;
        Audioplayer_1594819521_6bb828ef01.dropTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}

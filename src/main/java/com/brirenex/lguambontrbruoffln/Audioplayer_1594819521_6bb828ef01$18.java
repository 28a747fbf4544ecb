package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819521_6bb828ef01$18 implements Runnable {
    final Audioplayer_1594819521_6bb828ef01 outer;
    final AudioItem item;

    Audioplayer_1594819521_6bb828ef01$18(Audioplayer_1594819521_6bb828ef01 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // This gives the same result as a null TrackInfo in the callback: only title and url are
        // kept. Here dropTrackInfoDialog runs before the fields are assigned.
        outer.removeDialog(3);
        Audioplayer_1594819521_6bb828ef01.resetShownTexts(outer);
        Audioplayer_1594819521_6bb828ef01.dropTrackInfoDialog(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoDescription = "";
        outer.trackInfoUrl = item.path;
        Audioplayer_1594819521_6bb828ef01.updateShownTexts(outer);
        outer.trackInfoUpdated = true;
        outer.showDialog(2);
    }
}

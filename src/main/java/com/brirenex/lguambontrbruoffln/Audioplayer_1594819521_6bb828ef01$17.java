/*
 * Fills the activity's track-info fields for one audio item when track data arrives, then removes
 * dialog 3 and shows dialog 2 with those fields.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819521_6bb828ef01$17 implements TrackInfoCallback {
    final Audioplayer_1594819521_6bb828ef01 outer;
    final AudioItem item;

    Audioplayer_1594819521_6bb828ef01$17(Audioplayer_1594819521_6bb828ef01 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1594819521_6bb828ef01.resetShownTexts(outer);
        outer.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog: artist, album and genre become empty strings,
        // so only the item title and path are kept.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        // The description is cleared every time, since TrackInfo supplies none.
        outer.trackInfoDescription = "";
        outer.trackInfoUrl = item.path;
        Audioplayer_1594819521_6bb828ef01.updateShownTexts(outer);
        outer.trackInfoUpdated = true;
        Audioplayer_1594819521_6bb828ef01.dropTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}

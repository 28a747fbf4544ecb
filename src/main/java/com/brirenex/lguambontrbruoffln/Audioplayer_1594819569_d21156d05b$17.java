/*
 * When track info arrives for an item, fills the activity's track fields from it and from the
 * item, then replaces dialog 3 with dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819569_d21156d05b$17 implements TrackInfoCallback {
    final Audioplayer_1594819569_d21156d05b activity;
    final AudioItem item;

    Audioplayer_1594819569_d21156d05b$17(Audioplayer_1594819569_d21156d05b outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1594819569_d21156d05b.resetShownTexts(activity);
        activity.trackTitle = item.title;
        // A null result still leads to dialog 2, with the item's title and description and empty
        // artist, album and genre.
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        // The comment is blanked whether or not track info was found.
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1594819569_d21156d05b.updateShownTexts(activity);
        // The flag is set after every field is filled, so dropTrackInfoDialog and dialog 2 see a complete
        // set of values.
        activity.trackInfoReady = true;
        Audioplayer_1594819569_d21156d05b.dropTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}

/*
 * Fills the activity's track fields from the item alone, blanking artist, album, genre and
 * comment, then replaces dialog 3 with dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819569_d21156d05b$18 implements Runnable {
    final Audioplayer_1594819569_d21156d05b activity;
    final AudioItem item;

    Audioplayer_1594819569_d21156d05b$18(Audioplayer_1594819569_d21156d05b outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The shown texts are reset first and rebuilt by updateShownTexts only after the item's
        // values are assigned.
        Audioplayer_1594819569_d21156d05b.resetShownTexts(activity);
        // Unlike the TrackInfoCallback path, dropTrackInfoDialog runs here before the fields and
        // trackInfoReady are set.
        Audioplayer_1594819569_d21156d05b.dropTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1594819569_d21156d05b.updateShownTexts(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}

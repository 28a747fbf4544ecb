/*
 * Fills the activity with the item's title and path and blank artist, album, year and comment,
 * then shows dialog 2. This matches the track-info callback given null, except that the dialog is
 * cleared before the fields are set.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$18 implements Runnable {
    final Audioplayer_1594819625_7eee2213e5 activity;
    final AudioItem item;

    Audioplayer_1594819625_7eee2213e5$18(Audioplayer_1594819625_7eee2213e5 activity,
            AudioItem audioitem) {

        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.stopTrackInfoLoading();
        activity.clearTrackInfoDialog();
        activity.title = item.title;
        activity.artist = "";
        activity.album = "";
        activity.year = "";
        activity.comment = "";
        activity.url = item.path;
        activity.updateTrackInfoViews();
        activity.trackInfoLoaded = true;
        activity.showDialog(2);
    }
}

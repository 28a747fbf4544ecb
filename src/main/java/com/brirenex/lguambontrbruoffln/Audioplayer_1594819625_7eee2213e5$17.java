/*
 * Receives track info for one AudioItem and moves it into the activity. It removes dialog 3, stops
 * loading, takes the title and URL from the item and the artist, album and year from the info,
 * refreshes the views, and then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$17 implements TrackInfoCallback {
    final Audioplayer_1594819625_7eee2213e5 activity;
    final AudioItem item;

    Audioplayer_1594819625_7eee2213e5$17(Audioplayer_1594819625_7eee2213e5 activity,
            AudioItem audioitem) {

        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.stopTrackInfoLoading();
        activity.title = item.title;
        // A null result still completes the flow with blank fields, so dialog 2 opens in both
        // cases; comment is cleared in both.
        if (trackinfo != null) {
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
            activity.year = trackinfo.year;
            activity.comment = "";
        } else {
            activity.artist = "";
            activity.album = "";
            activity.year = "";
            activity.comment = "";
        }
        activity.url = item.path;
        activity.updateTrackInfoViews();
        activity.trackInfoLoaded = true;
        activity.clearTrackInfoDialog();
        activity.showDialog(2);
    }
}

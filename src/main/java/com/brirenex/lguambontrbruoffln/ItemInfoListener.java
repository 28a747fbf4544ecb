/*
 * Fills the activity's track-info fields for one item from the returned TrackInfo, then swaps
 * dialog 3 for dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Facilitates obtaining of additional info for the given item
 */
final class ItemInfoListener implements TrackInfoCallback {
	final Audioplayer_1594821709_0758d26674 activity;
	final AudioItem item;
    
    ItemInfoListener(Audioplayer_1594821709_0758d26674 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        activity.infoTitle = item.title;
        // A null TrackInfo gives empty artist, album and genre instead of leaving old values. The
        // title and description always come from the item.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        // The ready flag is set after updateTrackInfo, before the refresh and before the dialog is
        // shown.
        activity.trackInfoReady = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }
}

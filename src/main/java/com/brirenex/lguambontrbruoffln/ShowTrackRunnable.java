/*
 * Shows dialog 2 for one item with only its title and description, blanking the other info fields.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows the track dialog without additional info.
 */
final class ShowTrackRunnable implements Runnable {
	final Audioplayer_1594821709_0758d26674 activity;
	final AudioItem item;
    
    ShowTrackRunnable(Audioplayer_1594821709_0758d26674 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetTrackInfo();
        // Unlike ItemInfoListener, this refresh runs before the fields are set and before
        // trackInfoReady is true.
        activity.refreshTrackInfo();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        activity.updateTrackInfo();
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}

/*
 * Receives download results for one item. Success passes the details to the activity, and errors
 * are only recorded.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Receives the loaded track details for the given item.
 */
final class ItemLoadListener implements Downloader.DownloadListener {
	final Audioplayer_1594821709_0758d26674 activity;
	final AudioItem item;
    
    ItemLoadListener(Audioplayer_1594821709_0758d26674 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        activity.showTrackDetails(item, trackInfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two codes store the message. Any other code is ignored and leaves an earlier
        // message in place.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            activity.loadErrorMessage = message;
        }
    }
}

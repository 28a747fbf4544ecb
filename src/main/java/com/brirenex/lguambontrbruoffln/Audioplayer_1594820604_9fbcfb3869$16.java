/*
 * Receives the outcome of a download for one AudioItem on behalf of the activity. On success, it
 * hands the TrackInfo2 and the item to the activity's static handler. On error, it records the
 * label in downloadError only for the two listed codes; every other code leaves downloadError
 * unchanged.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820604_9fbcfb3869$16 implements Downloader.DownloadListener {
	//------------------------------------------------------
	// PRIVATE FIELDS
	//------------------------------------------------------

	private final Audioplayer_1594820604_9fbcfb3869 activity;
	private final AudioItem item;

	//------------------------------------------------------
	// METHODS
	//------------------------------------------------------

	Audioplayer_1594820604_9fbcfb3869$16(Audioplayer_1594820604_9fbcfb3869 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
    public final void onDownloaded(TrackInfo2 trackInfo) {
		Audioplayer_1594820604_9fbcfb3869.handleDownloadedTrackInfo(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onError(String label, int code) {
        switch (code) {
            // Only these codes keep the message
            case Downloader.ERROR_TRANSFER:
            case Downloader.ERROR_NOTHING:
                this.activity.downloadError = label;
                break;
        }
    }
}

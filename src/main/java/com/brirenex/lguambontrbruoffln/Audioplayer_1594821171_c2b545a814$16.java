/*
 * Download listener bound to one player activity and audio item: a finished download goes to the
 * activity's static handleDownloadedTrackInfo, and some errors store their message in the
 * activity.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821171_c2b545a814$16 implements Downloader.DownloadListener {

	final Audioplayer_1594821171_c2b545a814 activity;
	final AudioItem item;

	Audioplayer_1594821171_c2b545a814$16(Audioplayer_1594821171_c2b545a814 iAudioPlayer, AudioItem iAudioItem) {
		activity = iAudioPlayer;
		item = iAudioItem;
	}

	@Override
	public final void onDownloaded(TrackInfo2 trackInfo) {
		Audioplayer_1594821171_c2b545a814.handleDownloadedTrackInfo(activity, item, trackInfo);
	}

	@Override
	public final void onError(String message, int code) {
		// Only ERROR_NOTHING and ERROR_TRANSFER record the message; any other code leaves
		// lastError unchanged.
		if (code == Downloader.ERROR_NOTHING) {
			activity.lastError = message;
		} else if (code == Downloader.ERROR_TRANSFER) {
			activity.lastError = message;
		}
	}
}

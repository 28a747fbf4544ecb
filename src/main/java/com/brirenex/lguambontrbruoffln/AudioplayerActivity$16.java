/*
 * Listener for one audio item's download: a finished download passes its track info and the item
 * to the activity, and only two error codes store their message on the activity.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$16 implements Downloader.DownloadListener {
	@Override
	public final void onDownloaded(final TrackInfo2 trackInfo) {
		AudioplayerActivity.handleDownloadedTrackInfo(activity, item, trackInfo);
	}

	@Override
	public final void onError(final String result, final int responseCode) {
		// Other response codes leave downloadError unchanged, so any earlier message stays.
		if (responseCode == Downloader.ERROR_NOTHING || responseCode == Downloader.ERROR_TRANSFER) {
			activity.downloadError = result;
		}
	}

	final AudioItem item;
	final AudioplayerActivity activity;

	AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}
}

package com.brirenex.lguambontrbruoffln;

/**
 * Download listener for one item. A successful download passes that item and its track info to
 * handleDownloadedTrackInfo.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
	AudioplayerActivity$16(AudioplayerActivity activity, 
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onError(String url, int errorCode) {
		// Only these two error codes remember the failed source
		if (errorCode == -3 || 
				errorCode == -1) {
			activity.failedDownloadUrl = url;
		}
	}
	
	@Override
	public final void onDownloaded(final TrackInfo2 trackInfo) {
		AudioplayerActivity.handleDownloadedTrackInfo(activity, item, trackInfo);
	}
	
	final AudioItem item;
	final AudioplayerActivity activity;
}

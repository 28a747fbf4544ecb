/*
 * A download callback that is bound to one activity and one item. A successful download passes the
 * track info and the item to the activity's static onTrackInfoDownloaded.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821247_a86fe431d6$16 implements Downloader.DownloadListener {
	final Audioplayer_1594821247_a86fe431d6 activity;
	final AudioItem item;

	Audioplayer_1594821247_a86fe431d6$16(Audioplayer_1594821247_a86fe431d6 activity, AudioItem item) {
		  this.activity = activity;
		  this.item = item;
		}

	@Override
	public final void onError(String filename, int code) {
	  // Only ERROR_NOTHING and ERROR_TRANSFER record the file name in localFilename; every other
	  // error code is ignored.
	  if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) activity.localFilename = filename;
	}

	@Override
	public final void onDownloaded(TrackInfo2 track_info) {
	  Audioplayer_1594821247_a86fe431d6.onTrackInfoDownloaded(activity, item, track_info);
	}
}

/*
 * Download listener tied to an activity and an item: a finished download hands the track info to
 * the activity's static handler, while errors of the two listed kinds record the failing file name
 * on the activity.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821592_0d6bc636c4$16
	implements Downloader.DownloadListener {

	Audioplayer_1594821592_0d6bc636c4$16(
			Audioplayer_1594821592_0d6bc636c4	activity,
			AudioItem							item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloaded(
			TrackInfo2	trackInfo
			) {

		Audioplayer_1594821592_0d6bc636c4.handleDownloadedTrackInfo(activity, item, trackInfo);
	}

	@Override
	public final void onError(
			String				fileName,
			int					error
			) {

		// -3 falls through to -1
		switch (error) {
		case Downloader.ERROR_NOTHING:
		case Downloader.ERROR_TRANSFER:
			activity.failedFileName = fileName;
		}

	}

	final Audioplayer_1594821592_0d6bc636c4 activity;

	final AudioItem item;
}

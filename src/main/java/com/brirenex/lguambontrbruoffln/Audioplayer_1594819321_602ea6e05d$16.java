/*
 * Download listener bound to one audio item: a finished download goes with that item to the
 * activity's handleDownloadResult, and two error codes store the session in the activity's
 * retrySession.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819321_602ea6e05d$16 implements Downloader.DownloadListener {
	final Audioplayer_1594819321_602ea6e05d activity;
	final AudioItem audioItem;

	Audioplayer_1594819321_602ea6e05d$16(Audioplayer_1594819321_602ea6e05d activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onError(String session, int result) {
		// Remember the session for these two result codes.
		if (result == Downloader.ERROR_NOTHING || result == Downloader.ERROR_TRANSFER) {
			this.activity.retrySession = session;
		}
	}

	@Override
	public final void onDownloaded(TrackInfo2 result) {
		this.activity.handleDownloadResult(audioItem, result);
	}
}

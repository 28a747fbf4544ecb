/*
 * Download listener bound to one activity and one AudioItem: a finished download goes with both to
 * the activity's static handler, and an error message is kept on the activity only for two codes.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819427_1f132572c6$16 implements Downloader.DownloadListener {

	final Audioplayer_1594819427_1f132572c6 activity;
	final AudioItem item;

	Audioplayer_1594819427_1f132572c6$16(Audioplayer_1594819427_1f132572c6 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloaded(TrackInfo2 trackinfo2)
	{
		Audioplayer_1594819427_1f132572c6.handleDownloadedTrackInfo(activity, item, trackinfo2);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only the messages for the codes -3 and -1 are kept
		if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
			activity.downloadStatusMessage = message;
	}
}

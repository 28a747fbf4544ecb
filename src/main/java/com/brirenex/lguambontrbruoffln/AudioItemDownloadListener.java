/*
 * Passes download callbacks for one audio item to the player. A result goes to
 * handleDownloadResult together with the item. Only ERROR_NOTHING and ERROR_TRANSFER errors record
 * the failing item id in statusItemId; other error codes are ignored.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioItemDownloadListener implements Downloader.DownloadListener {
	final Audioplayer_1594819064_d86bdf6450 audioplayer;
	final AudioItem item;
	AudioItemDownloadListener(Audioplayer_1594819064_d86bdf6450 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	@Override
	public final void onError(String itemId, int status) {
		if ((status == Downloader.ERROR_NOTHING) 
				|| (status == Downloader.ERROR_TRANSFER)) {
			audioplayer.statusItemId = itemId;
		}
	}
	@Override
	public final void onDownloaded(TrackInfo2 info) {
		audioplayer.handleDownloadResult(item, info);
	}
}

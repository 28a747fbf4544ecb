/*
 * Listens for the download started for one audio item. A finished download hands the item and its
 * track info to the player's onTrackInfoAcquired, and errors may set the player's
 * lastErrorMessage.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823052_93ea66b295$16 implements Downloader.DownloadListener {
	final Audioplayer_1594823052_93ea66b295 outer;
	final AudioItem item;

	Audioplayer_1594823052_93ea66b295$16(final Audioplayer_1594823052_93ea66b295 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onDownloaded(final TrackInfo2 trackInfo) {
		outer.onTrackInfoAcquired(item, trackInfo);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only the ERROR_NOTHING and ERROR_TRANSFER codes record their message; any other code is
		// dropped and leaves lastErrorMessage unchanged.
		if (errorCode == Downloader.ERROR_NOTHING || errorCode == Downloader.ERROR_TRANSFER) {
			outer.lastErrorMessage = errorMessage;
		}
	}
}

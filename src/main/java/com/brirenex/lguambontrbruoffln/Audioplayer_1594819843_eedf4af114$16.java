/*
 * Passes download results for one AudioItem to the outer object: track info goes to showTrackInfo,
 * and for ERROR_NOTHING or ERROR_TRANSFER the raw downloaded data is stored on it; other error
 * codes are ignored.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Listens for the downloaded track info of an item
 */
final class Audioplayer_1594819843_eedf4af114$16 implements Downloader.DownloadListener {
		final Audioplayer_1594819843_eedf4af114 outer;
		final AudioItem item;

	    Audioplayer_1594819843_eedf4af114$16(final Audioplayer_1594819843_eedf4af114 outer, final AudioItem item) {
			this.outer = outer;
			this.item = item;
	    }

	    @Override
	    public final void onDownloaded(TrackInfo2 trackInfo) {
			outer.showTrackInfo(item, trackInfo);
	    }

	    @Override
	    public final void onError(String downloadedData, int result) {
			if (result == Downloader.ERROR_NOTHING || result == Downloader.ERROR_TRANSFER) {
				outer.downloadedData = downloadedData;
			}
	    }
}

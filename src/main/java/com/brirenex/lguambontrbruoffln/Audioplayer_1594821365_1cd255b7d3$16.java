/*
 * Download callback for one player and one audio item: on success it passes the item and the
 * result to the player's handleDownloadedTrackInfo, and on some errors it records the URL.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821365_1cd255b7d3$16 implements Downloader.DownloadListener {

    final AudioItem item /* synthetic */;
    final Audioplayer_1594821365_1cd255b7d3 outer;

    Audioplayer_1594821365_1cd255b7d3$16(Audioplayer_1594821365_1cd255b7d3 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        Audioplayer_1594821365_1cd255b7d3.handleDownloadedTrackInfo(this.outer, this.item, trackInfo2);
    }

    @Override
    public final void onError(String url, int code) {
        // Only ERROR_NOTHING and ERROR_TRANSFER store the URL in failedUrl; other codes leave it
        // unchanged.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.outer.failedUrl = url;
        }
    }
}

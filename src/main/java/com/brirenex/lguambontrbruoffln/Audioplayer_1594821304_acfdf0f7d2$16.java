/*
 * Download listener tied to one player and one item: a finished download goes to the player's
 * static handleDownloadedTrackInfo with that item.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821304_acfdf0f7d2$16 implements Downloader.DownloadListener {
    final Audioplayer_1594821304_acfdf0f7d2 player;
    final AudioItem itemToDownload;

    Audioplayer_1594821304_acfdf0f7d2$16(final Audioplayer_1594821304_acfdf0f7d2 player, AudioItem itemToDownload) {
        this.player = player;
        this.itemToDownload = itemToDownload;
    }

    @Override
    public final void onDownloaded(TrackInfo2 result) {
        Audioplayer_1594821304_acfdf0f7d2.handleDownloadedTrackInfo(this.player, this.itemToDownload, result);
    }

    @Override
    public final void onError(String errorDescription, int errorCode) {
        // Only ERROR_NOTHING and ERROR_TRANSFER are kept; other codes leave lastErrorMessage
        // unchanged.
        if (errorCode == Downloader.ERROR_NOTHING || errorCode == Downloader.ERROR_TRANSFER) {
            // Remember the description of these errors
            player.lastErrorMessage = errorDescription;
        }
    }
}

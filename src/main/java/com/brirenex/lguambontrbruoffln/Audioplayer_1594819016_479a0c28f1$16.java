/*
 * Download listener for one player and audio item: a completed download passes its track info to
 * the player's static handler, and a failed one may record the download name in the player's
 * failedDownload field.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819016_479a0c28f1$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819016_479a0c28f1 player;
    final AudioItem audioItem;

    Audioplayer_1594819016_479a0c28f1$16(Audioplayer_1594819016_479a0c28f1 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        // The player and item captured at construction are forwarded unchanged.
        Audioplayer_1594819016_479a0c28f1.handleDownloadedTrackInfo(player, audioItem, trackInfo2);
    }

    @Override
    public final void onError(String download, int error) {
        // only error codes -3 and -1 are remembered
        if (error == Downloader.ERROR_NOTHING || error == Downloader.ERROR_TRANSFER)
            player.failedDownload = download;
    }
}

/*
 * Download listener bound to one player and one audio item. A finished download passes the item
 * and the loaded track info to the player's static handler. An error only stores its message on
 * the player for the two listed codes.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819274_31f5afd755$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819274_31f5afd755 audioplayer;
    final AudioItem item;

    Audioplayer_1594819274_31f5afd755$16(Audioplayer_1594819274_31f5afd755 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onDownloaded(TrackInfo2 loadedTrack) {
        Audioplayer_1594819274_31f5afd755.handleDownloadedTrackInfo(this.audioplayer, this.item, loadedTrack);
    }

    @Override
    public final void onError(String error, int code) {
        // Only codes -3 and -1 record the error on the player. All other values are
        // ignored.
        switch (code) {
            case Downloader.ERROR_NOTHING:
            case Downloader.ERROR_TRANSFER:
                this.audioplayer.loadError = error;
                return;
            default:
                return;
        }
    }
}

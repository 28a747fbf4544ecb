/*
 * Download listener for one player and one AudioItem. A finished download is recorded for that
 * item, and some errors keep their message on the player.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821046_2a96ab4fb6$16 implements Downloader.DownloadListener {
    final Audioplayer_1594821046_2a96ab4fb6 player;
    final AudioItem item;

    Audioplayer_1594821046_2a96ab4fb6$16(Audioplayer_1594821046_2a96ab4fb6 audioplayer_1594821046_2a96ab4fb6, AudioItem audioItem) {
        super();
        this.player = audioplayer_1594821046_2a96ab4fb6;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        Audioplayer_1594821046_2a96ab4fb6.recordTrackInfo(this.player, this.item, trackInfo2);
    }

    @Override
    public final void onError(String string, int code) {
        // Only ERROR_NOTHING and ERROR_TRANSFER store the message in lastDownloadMessage. Any
        // other error code is ignored.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.player.lastDownloadMessage = string;
        }
    }
}

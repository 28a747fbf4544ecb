/*
 * Relays download results for one AudioItem to the player. A finished download hands its
 * TrackInfo2 to the player's static handleDownloadedTrackInfo, while an error stores its message
 * in downloadMessage.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819989_847571d618$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819989_847571d618 player;
    final AudioItem item;

    Audioplayer_1594819989_847571d618$16(final Audioplayer_1594819989_847571d618 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onDownloaded(final TrackInfo2 info) {
        Audioplayer_1594819989_847571d618.handleDownloadedTrackInfo(this.player, this.item, info);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only these two codes store the message; any other code leaves downloadMessage unchanged.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.player.downloadMessage = message;
        }
    }

}

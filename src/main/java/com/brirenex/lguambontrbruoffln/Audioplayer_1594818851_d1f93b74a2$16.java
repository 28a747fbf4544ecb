/*
 * Adapts Downloader callbacks for one AudioItem to the player. A successful download is passed
 * with the item to the player's static handler. Only the ERROR_NOTHING and ERROR_TRANSFER codes
 * store their message in player.downloadError, and any other code is ignored.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818851_d1f93b74a2$16 implements Downloader.DownloadListener {

    final Audioplayer_1594818851_d1f93b74a2 player;
    final AudioItem item;

    Audioplayer_1594818851_d1f93b74a2$16(Audioplayer_1594818851_d1f93b74a2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        Audioplayer_1594818851_d1f93b74a2.handleDownloadedTrackInfo(player, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            player.downloadError = message;
        }
    }
}

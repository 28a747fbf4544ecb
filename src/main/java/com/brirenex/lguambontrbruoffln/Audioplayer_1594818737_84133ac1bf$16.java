/*
 * Download listener tied to one player and the AudioItem it was started for. A finished download
 * is handed to the player's handleDownloadedTrackInfo together with that item.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818737_84133ac1bf$16 implements Downloader.DownloadListener {
    final Audioplayer_1594818737_84133ac1bf owner;
    final AudioItem item;


    Audioplayer_1594818737_84133ac1bf$16(Audioplayer_1594818737_84133ac1bf audioplayer_1594818737_84133ac1bf, AudioItem audioItem) {
        owner = audioplayer_1594818737_84133ac1bf;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo) {
        Audioplayer_1594818737_84133ac1bf.handleDownloadedTrackInfo(owner, item, trackInfo);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two error codes store the message in the player's pendingPath. Any other code
        // is ignored.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            owner.pendingPath = message;
        }
    }

}

/*
 * Relays the outcome of one download for one audio item back to the player activity. Success hands
 * the track info to the activity's static handler. Of the error codes, only ERROR_NOTHING and
 * ERROR_TRANSFER store their message in trackInfoError; other codes are ignored.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_Main$16
implements Downloader.DownloadListener {
    final AudioItem item;
    final Audioplayer_Main activity;

    Audioplayer_Main$16(Audioplayer_Main player, AudioItem audioItem) {
        this.activity = player;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 info) {
        Audioplayer_Main.handleDownloadedTrackInfo(this.activity, this.item, info);
    }

    @Override
    public final void onError(String err, int code) {
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.activity.trackInfoError = err;
        }
    }
}

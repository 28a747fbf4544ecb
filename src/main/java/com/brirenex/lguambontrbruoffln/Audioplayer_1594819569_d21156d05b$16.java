/*
 * Receives download results for one audio item on behalf of the player activity and passes a
 * finished download, with the item, to handleDownloadedTrackInfo.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819569_d21156d05b$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819569_d21156d05b activity;
    final AudioItem item;

    Audioplayer_1594819569_d21156d05b$16(Audioplayer_1594819569_d21156d05b outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        Audioplayer_1594819569_d21156d05b.handleDownloadedTrackInfo(activity, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Only these two error codes store the message in downloadError; any other code is
        // ignored.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            activity.downloadError = message;
        }
    }
}

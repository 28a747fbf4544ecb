/*
 * Download listener for one activity and item. A finished download is handed to the activity's
 * handleDownloadedTrackInfo.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820922_40e962701f$16 implements Downloader.DownloadListener {
    final Audioplayer_1594820922_40e962701f activity;
    final AudioItem item;

    Audioplayer_1594820922_40e962701f$16(Audioplayer_1594820922_40e962701f audioplayer_1594820922_40e962701f, AudioItem audioItem) {
        this.activity = audioplayer_1594820922_40e962701f;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        Audioplayer_1594820922_40e962701f.handleDownloadedTrackInfo(this.activity, this.item, trackInfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Only ERROR_NOTHING and ERROR_TRANSFER store their message in the activity's
        // downloadError; every other code is ignored.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.activity.downloadError = message;
        }
    }
}

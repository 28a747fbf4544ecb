/*
 * Download listener bound to one activity and audio item: a finished download is passed with that
 * item to the activity's static handler, and an error message is kept on the activity only for the
 * ERROR_NOTHING and ERROR_TRANSFER codes.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820124_ea651d1d66$16 implements Downloader.DownloadListener {
    final Audioplayer_1594820124_ea651d1d66 activity;

    Audioplayer_1594820124_ea651d1d66$16(Audioplayer_1594820124_ea651d1d66 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        Audioplayer_1594820124_ea651d1d66.handleDownloadedTrackInfo(activity, item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) activity.downloadError = message;
    }

    final AudioItem item;
}

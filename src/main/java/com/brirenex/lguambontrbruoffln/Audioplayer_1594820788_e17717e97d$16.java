/*
 * Download listener that passes downloaded track info, together with the AudioItem it was created
 * for, to the activity's onTrackInfoDownloaded, and records selected error messages on the
 * activity.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820788_e17717e97d$16 implements Downloader.DownloadListener {
    final Audioplayer_1594820788_e17717e97d activity;
    final AudioItem audioItem;

    Audioplayer_1594820788_e17717e97d$16(Audioplayer_1594820788_e17717e97d audioplayer_1594820788_e17717e97d, AudioItem audioItem) {
        this.activity = audioplayer_1594820788_e17717e97d;
        this.audioItem = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo2) {
        Audioplayer_1594820788_e17717e97d.onTrackInfoDownloaded(this.activity, this.audioItem, trackInfo2);
    }

    // Only the messages for codes -3 and -1 are kept
    @Override
    public final void onError(String message, int code) {
        // Other codes are ignored, leaving downloadError as it was.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.activity.downloadError = message;
        }
    }
}

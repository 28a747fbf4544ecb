/*
 * Passes download results for one audio item back to the player activity, using the activity and
 * item captured at construction in each callback.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819521_6bb828ef01$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819521_6bb828ef01 outer;
    final AudioItem item;

    Audioplayer_1594819521_6bb828ef01$16(Audioplayer_1594819521_6bb828ef01 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        Audioplayer_1594819521_6bb828ef01.handleDownloadedTrackInfo(outer, item, trackinfo2);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only these two error codes record their message on the activity; any other code is
        // ignored and leaves the stored message unchanged.
        if (errorCode == Downloader.ERROR_NOTHING || errorCode == Downloader.ERROR_TRANSFER) {
            outer.downloadErrorMessage = errorMessage;
        }
    }
}

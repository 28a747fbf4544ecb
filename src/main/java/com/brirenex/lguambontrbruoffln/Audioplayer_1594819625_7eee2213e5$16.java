/*
 * Passes Downloader results for one AudioItem to the activity: a downloaded TrackInfo2 goes to
 * handleFetchedTrackInfo together with the item, and an error message is kept only for two codes.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819625_7eee2213e5 activity;
    final AudioItem item;

    Audioplayer_1594819625_7eee2213e5$16(Audioplayer_1594819625_7eee2213e5 activity,
            AudioItem audioitem) {

        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        activity.handleFetchedTrackInfo(item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code) {
        // Only ERROR_TRANSFER and ERROR_NOTHING store the message; any other code leaves
        // errorMessage unchanged.
        switch (code) {
            case Downloader.ERROR_TRANSFER: 
            case Downloader.ERROR_NOTHING: 
                activity.errorMessage = message;
                break;
        }
    }
}

/*
 * Receives the outcome of a download for one audio item on behalf of the player activity. Failures
 * of the two checked kinds store their message in the activity's lastErrorMessage field, and other
 * failures are dropped. A successful result goes to the activity's static handler together with
 * the item.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerItemCallback implements Downloader.DownloadListener {
    final Audioplayer_1594820726_24697354ee activity;
    final AudioItem item;
    
    AudioplayerItemCallback(final Audioplayer_1594820726_24697354ee activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only error codes -3 and -1 keep their message.
        if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
            this.activity.lastErrorMessage = message;
        }
    }
    
    @Override
    public final void onDownloaded(final TrackInfo2 trackDetails) {
        Audioplayer_1594820726_24697354ee.handleDownloadedTrackInfo(this.activity, this.item, trackDetails);
    }
}

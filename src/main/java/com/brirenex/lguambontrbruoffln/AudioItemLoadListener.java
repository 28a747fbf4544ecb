/*
 * Hands a finished track info download for one audio item to the player's handler. An error
 * message is recorded on the player only for the two error codes checked here.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioItemLoadListener implements Downloader.DownloadListener {
    final Audioplayer_1594821648_407645bf6a outer;
    final AudioItem item;

   AudioItemLoadListener(Audioplayer_1594821648_407645bf6a a,  AudioItem audioItem) {
        outer = a;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 ti)
    {
        Audioplayer_1594821648_407645bf6a.handleDownloadedTrackInfo(outer, item, ti);
    }

    @Override
    public final void onError(String message, int code)
    {
        if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
            outer.trackInfoError = message;
    }
}

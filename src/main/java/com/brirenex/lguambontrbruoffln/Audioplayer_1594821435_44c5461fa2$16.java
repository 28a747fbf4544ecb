/*
 * Listens to a download for one audio item and reports the outcome to the player activity it
 * holds.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821435_44c5461fa2$16 implements Downloader.DownloadListener {

    final Audioplayer_1594821435_44c5461fa2 outer;
    final AudioItem item;

    Audioplayer_1594821435_44c5461fa2$16(Audioplayer_1594821435_44c5461fa2 audioplayer_1594821435_44c5461fa, AudioItem audioItem)
    {
        super();
        outer = audioplayer_1594821435_44c5461fa;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 newTrackInfo)
    {
        // New track info is passed on together with the item captured at construction.
        Audioplayer_1594821435_44c5461fa2.handleDownloadedTrackInfo(outer, item, newTrackInfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only these two codes store their message in the player's downloadError; any other code
        // is dropped with no effect.
        if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
        {
              outer.downloadError = message;
        }
    }
}

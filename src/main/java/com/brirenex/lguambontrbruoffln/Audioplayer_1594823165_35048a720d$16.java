/*
 * Download listener tied to one player and one audio item: a finished download goes to the
 * player's handleTrackInfo along with that item.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823165_35048a720d$16
    implements Downloader.DownloadListener
{

    Audioplayer_1594823165_35048a720d$16(Audioplayer_1594823165_35048a720d audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2)
    {
        this.outer.handleTrackInfo(this.item, trackinfo2);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only these two error codes store the message; any other code is ignored, so
        // lastDownloadError keeps its earlier value.
        if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
            this.outer.lastDownloadError = message;
    }

    final Audioplayer_1594823165_35048a720d outer;
    final AudioItem item;
}

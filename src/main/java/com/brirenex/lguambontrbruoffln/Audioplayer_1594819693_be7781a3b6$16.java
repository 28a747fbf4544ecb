/*
 * Download listener that passes the finished track info, together with the item it was made for,
 * to the activity's static handler. On error it stores the message in the activity only for
 * ERROR_NOTHING and ERROR_TRANSFER codes and drops every other code.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819693_be7781a3b6$16
    implements Downloader.DownloadListener
{

    final Audioplayer_1594819693_be7781a3b6 activity;
    final AudioItem item;

    Audioplayer_1594819693_be7781a3b6$16(Audioplayer_1594819693_be7781a3b6 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(TrackInfo2 info)
    {
        Audioplayer_1594819693_be7781a3b6.handleDownloadedTrackInfo(activity, item, info);
    }

    @Override
    public final void onError(String message, int code)
    {
        if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
            activity.downloadErrorMessage = message;
    }
}

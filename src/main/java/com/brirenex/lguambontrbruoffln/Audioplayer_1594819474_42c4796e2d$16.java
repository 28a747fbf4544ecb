package com.brirenex.lguambontrbruoffln;

/**
 * Called when an AudioItem is selected and the {@link GrooveshakDownloader} reports the fetched track info or an error.
 */
final class TrackLoadAdapter implements Downloader.DownloadListener
{
    final Audioplayer_1594819474_42c4796e2d activity;
    final AudioItem item;

    TrackLoadAdapter(Audioplayer_1594819474_42c4796e2d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Uses the item captured at construction, so the info is shown for the item selected when the
     * fetch started.
     */
    @Override
    public final void onDownloaded(TrackInfo2 ti)
    {
        activity.showTrackInfo(item, ti);
    }

    /**
     * Called if an error occurs while fetching the track info.
     */
    @Override
    public final void onError(String errorMessage, int errorCode)
    {
        // keep the message for later use by the track details dialog
        if (errorCode == Downloader.ERROR_NOTHING || errorCode == Downloader.ERROR_TRANSFER)
            activity.trackInfoError = errorMessage;
    }//onError
}//class TrackLoadAdapter

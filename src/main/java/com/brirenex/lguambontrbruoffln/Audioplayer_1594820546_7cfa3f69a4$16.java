/*
 * Download listener tied to one activity and audio item: a finished download is passed to the
 * activity's handleDownloadedTrackInfo, and transfer or nothing-found errors store their message
 * in lastErrorMessage.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820546_7cfa3f69a4$16 implements Downloader.DownloadListener {
    final Audioplayer_1594820546_7cfa3f69a4 outer;
    final AudioItem audioItem;

    Audioplayer_1594820546_7cfa3f69a4$16(Audioplayer_1594820546_7cfa3f69a4 activity, AudioItem ai)
    {
      outer = activity;
      audioItem = ai;
    }

    @Override
    public final void onDownloaded(TrackInfo2 track)
    {
      Audioplayer_1594820546_7cfa3f69a4.handleDownloadedTrackInfo(outer, audioItem, track);
    }

    @Override
    public final void onError(String message, int error)
    {
      // Any other error code is ignored and leaves lastErrorMessage unchanged.
      switch (error)
      {
      case Downloader.ERROR_TRANSFER: 
      case Downloader.ERROR_NOTHING: 
        outer.lastErrorMessage = message;
      }
    } }

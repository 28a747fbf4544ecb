/*
 * Listener for a download started for one audio item on behalf of the activity. A finished
 * download is handed, together with the item, to the activity's static handler, and some errors
 * are recorded on the activity as text.
 */
package com.brirenex.lguambontrbruoffln;

  final class Audioplayer_1594820987_ad89b71dd0$16
    implements Downloader.DownloadListener
  {
    final Audioplayer_1594820987_ad89b71dd0 activity;
    final AudioItem item;
    
    Audioplayer_1594820987_ad89b71dd0$16(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0, AudioItem paramAudioItem)
    {
      activity = paramAudioplayer_1594820987_ad89b71dd0;
      item = paramAudioItem;
    }
    
    @Override
    public final void onError(String message, int code)
    {
      // Only ERROR_NOTHING and ERROR_TRANSFER set downloadError; any other code leaves it as it
      // was.
      if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER)) {
        activity.downloadError = message;
      }
    }
    
    @Override
    public final void onDownloaded(TrackInfo2 paramDownloadResult)
    {
      Audioplayer_1594820987_ad89b71dd0.handleDownloadedTrackInfo(activity, item, paramDownloadResult);
    }
  }

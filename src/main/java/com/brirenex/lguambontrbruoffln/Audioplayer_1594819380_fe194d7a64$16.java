/*
 * Download listener bound to one activity and AudioItem: a finished download goes with both to the
 * activity's static handler, and only some errors are recorded.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819380_fe194d7a64$16
  implements Downloader.DownloadListener
{
  final Audioplayer_1594819380_fe194d7a64 activity;
  final AudioItem item;
  
  Audioplayer_1594819380_fe194d7a64$16(Audioplayer_1594819380_fe194d7a64 paramAudioplayer_1594819380_fe194d7a64, AudioItem paramAudioItem)
  {
    activity=paramAudioplayer_1594819380_fe194d7a64;
    item=paramAudioItem;
  }
  
  @Override
  public final void onDownloaded(TrackInfo2 paramTrackMetadata)
  {
    Audioplayer_1594819380_fe194d7a64.handleDownloadedTrackInfo(activity, item, paramTrackMetadata);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only ERROR_NOTHING and ERROR_TRANSFER store the message in downloadErrorMessage; other codes
    // are ignored.
    if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER)) {
      activity.downloadErrorMessage=message;
    }
  }
}

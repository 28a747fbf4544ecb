/*
 * Download listener bound to one player and one audio item; when a download succeeds, it passes
 * the track info and the item to the player's handleTrackInfo.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820848_8d84a1fb33$16
  implements Downloader.DownloadListener
{
  final Audioplayer_1594820848_8d84a1fb33 outer;
  final AudioItem item;
  
  Audioplayer_1594820848_8d84a1fb33$16(Audioplayer_1594820848_8d84a1fb33 player, AudioItem audioItem)
  {
    outer = player;
    item = audioItem;
  }
  
  @Override
  public final void onDownloaded(TrackInfo2 trackInfo)
  {
    Audioplayer_1594820848_8d84a1fb33.handleTrackInfo(outer, item, trackInfo);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only ERROR_NOTHING and ERROR_TRANSFER messages are stored in downloadError; other codes are
    // ignored.
    if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER)) {
      outer.downloadError = message;
    }
  }
}

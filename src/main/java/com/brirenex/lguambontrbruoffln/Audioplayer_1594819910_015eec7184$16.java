/*
 * Receives the result of a track download for one audio item and hands the track info to the
 * player's static handler. Only ERROR_NOTHING and ERROR_TRANSFER failures store their message in
 * the player's downloadError; other error codes are ignored.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819910_015eec7184$16
  implements Downloader.DownloadListener
{
  Audioplayer_1594819910_015eec7184$16(Audioplayer_1594819910_015eec7184 paramAudioPlayer, AudioItem paramAudioItem)
  {
    player = paramAudioPlayer;
    item = paramAudioItem;
  }
  
  @Override
  public final void onDownloaded(TrackInfo2 paramTrackInfo)
  {
    Audioplayer_1594819910_015eec7184.handleDownloadedTrackInfo(player, item, paramTrackInfo);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER))
      player.downloadError = message;
  }
  
  final AudioItem item;
  final Audioplayer_1594819910_015eec7184 player;
}

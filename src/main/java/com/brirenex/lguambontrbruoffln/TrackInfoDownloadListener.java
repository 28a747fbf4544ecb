/*
 * Passes download callbacks for one selected item to the player: a result goes to
 * onTrackDownloaded with that item, and an error only records its message.
 */
package com.brirenex.lguambontrbruoffln;

final class TrackInfoDownloadListener
  implements Downloader.DownloadListener
{
  private final Audioplayer_1594818968_2a4e18c22e player;
  private final AudioItem audioItem;

  TrackInfoDownloadListener(Audioplayer_1594818968_2a4e18c22e player, AudioItem selectedAudio)
  {
    this.player = player; this.audioItem = selectedAudio;
  }

  @Override
  public final void onDownloaded(TrackInfo2 result)
  {
    Audioplayer_1594818968_2a4e18c22e.onTrackDownloaded(this.player, this.audioItem, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Any other error code is ignored, leaving the previous downloadErrorMessage in place.
    if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER))
      this.player.downloadErrorMessage = message;
  }
}

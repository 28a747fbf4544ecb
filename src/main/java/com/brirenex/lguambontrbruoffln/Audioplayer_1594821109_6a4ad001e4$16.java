/*
 * A download listener bound to a player and an item: a finished download hands the track info to
 * handleDownloadedTrackInfo, and errors with code ERROR_NOTHING or ERROR_TRANSFER become the
 * player's top message, while other codes are ignored.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821109_6a4ad001e4$16 implements Downloader.DownloadListener {
  final Audioplayer_1594821109_6a4ad001e4 audioPlayer;
  final AudioItem item;

  Audioplayer_1594821109_6a4ad001e4$16(Audioplayer_1594821109_6a4ad001e4 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onDownloaded(TrackInfo2 ti) {
    Audioplayer_1594821109_6a4ad001e4.handleDownloadedTrackInfo(audioPlayer, item, ti);
  }

  @Override
  public final void onError(String error, int code) {
    if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) {
      audioPlayer.mTopMessage = error;
    }
  }
}

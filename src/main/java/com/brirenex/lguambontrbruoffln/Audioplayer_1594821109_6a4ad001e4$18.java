package com.brirenex.lguambontrbruoffln;

/**
 * Sets the current track from the item with all info fields empty. Unlike the info callback,
 * access$5500 runs here before the fields and keep-screen-on flag are set.
 */
final class Audioplayer_1594821109_6a4ad001e4$18 implements Runnable {
  final AudioItem item;
  final Audioplayer_1594821109_6a4ad001e4 audioPlayer;

  Audioplayer_1594821109_6a4ad001e4$18(Audioplayer_1594821109_6a4ad001e4 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void run() {
    audioPlayer.removeDialog(3);
    Audioplayer_1594821109_6a4ad001e4.access$5300(audioPlayer);
    Audioplayer_1594821109_6a4ad001e4.access$5500(audioPlayer);

    {
      audioPlayer.mCurrentTrackId = item.title;
      audioPlayer.mCurrentTrackInfoUrl = "";
      audioPlayer.mCurrentTrackTitle = "";
      audioPlayer.mCurrentTrackArtist = "";
      audioPlayer.mCurrentTrackAlbum = "";

      audioPlayer.mCurrentTrackIdMeta = item.path;

      Audioplayer_1594821109_6a4ad001e4.access$5100(audioPlayer);
    }

    audioPlayer.mKeepScreenOn  = true;
    audioPlayer.showDialog(2);
  }
}

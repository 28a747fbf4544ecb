package com.brirenex.lguambontrbruoffln;

/**
 * Sets the current track from the item with all info fields empty. Unlike the info callback,
 * dropTrackInfoDialog runs here before the fields and keep-screen-on flag are set.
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
    Audioplayer_1594821109_6a4ad001e4.resetShownTexts(audioPlayer);
    Audioplayer_1594821109_6a4ad001e4.dropTrackInfoDialog(audioPlayer);

    {
      audioPlayer.mCurrentTrackId = item.title;
      audioPlayer.mCurrentTrackInfoUrl = "";
      audioPlayer.mCurrentTrackTitle = "";
      audioPlayer.mCurrentTrackArtist = "";
      audioPlayer.mCurrentTrackAlbum = "";

      audioPlayer.mCurrentTrackIdMeta = item.path;

      Audioplayer_1594821109_6a4ad001e4.updateShownTexts(audioPlayer);
    }

    audioPlayer.mKeepScreenOn  = true;
    audioPlayer.showDialog(2);
  }
}

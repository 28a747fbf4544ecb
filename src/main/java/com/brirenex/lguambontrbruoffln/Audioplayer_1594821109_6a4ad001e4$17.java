/*
 * A track-info callback that fills the player's current-track fields for the item and then shows
 * dialog 2. It removes dialog 3, resets the shown texts, then copies the title and artist fields
 * from the info (empty strings when it is null). It sets the item path as the metadata id and
 * refreshes the texts before keeping the screen on and dropping the info dialog.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821109_6a4ad001e4$17 implements TrackInfoCallback {
  final Audioplayer_1594821109_6a4ad001e4 audioPlayer;
  final AudioItem item;

  Audioplayer_1594821109_6a4ad001e4$17(Audioplayer_1594821109_6a4ad001e4 audioPlayer, AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(com.brirenex.lguambontrbruoffln.TrackInfo ti) {
    audioPlayer.removeDialog(3);
    Audioplayer_1594821109_6a4ad001e4.resetShownTexts(audioPlayer);
    audioPlayer.mCurrentTrackId = item.title;
    if (ti != null) {
      audioPlayer.mCurrentTrackInfoUrl = ti.artist;
      audioPlayer.mCurrentTrackTitle = ti.title;
      audioPlayer.mCurrentTrackArtist = ti.artist;
    } else {
      // Without track info, use empty values.
      audioPlayer.mCurrentTrackInfoUrl = "";
      audioPlayer.mCurrentTrackTitle = "";
      audioPlayer.mCurrentTrackArtist = "";
    }
    // The album is always cleared, whether or not info arrived.
    audioPlayer.mCurrentTrackAlbum = "";

    audioPlayer.mCurrentTrackIdMeta = item.path;

    Audioplayer_1594821109_6a4ad001e4.updateShownTexts(audioPlayer);

    audioPlayer.mKeepScreenOn  = true;
    Audioplayer_1594821109_6a4ad001e4.dropTrackInfoDialog(audioPlayer);
    audioPlayer.showDialog(2);
  }
}

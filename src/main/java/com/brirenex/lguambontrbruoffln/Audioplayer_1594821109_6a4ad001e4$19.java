/*
 * A Runnable that removes dialog 3 from the player and shows a long toast with the
 * unable_to_get_track_info string resource.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821109_6a4ad001e4$19 implements Runnable {
  final Audioplayer_1594821109_6a4ad001e4 audioPlayer;

  Audioplayer_1594821109_6a4ad001e4$19(Audioplayer_1594821109_6a4ad001e4 audioPlayer) {
    this.audioPlayer = audioPlayer;
  }

  @Override
  public final void run() {
    audioPlayer.removeDialog(3);
    Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

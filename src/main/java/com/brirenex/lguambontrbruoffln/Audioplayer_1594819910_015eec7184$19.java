package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and opens no info dialog.
 */
final class Audioplayer_1594819910_015eec7184$19
  implements Runnable
{
  Audioplayer_1594819910_015eec7184$19(Audioplayer_1594819910_015eec7184 paramAudioPlayer)
  {
    player = paramAudioPlayer;  
  }
  
  @Override
  public final void run()
  {
    player.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
  }
  
  final Audioplayer_1594819910_015eec7184 player;
}

/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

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
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  
  final Audioplayer_1594819910_015eec7184 player;
}

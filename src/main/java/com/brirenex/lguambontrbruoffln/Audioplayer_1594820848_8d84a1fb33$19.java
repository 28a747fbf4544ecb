/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * on the player.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594820848_8d84a1fb33$19
  implements Runnable
{
  final Audioplayer_1594820848_8d84a1fb33 outer;
  
  Audioplayer_1594820848_8d84a1fb33$19(Audioplayer_1594820848_8d84a1fb33 player)
  {
    outer = player;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

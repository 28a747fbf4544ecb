/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, using the player
 * as the toast's context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  private final Audioplayer_1594818968_2a4e18c22e player;

  TrackInfoErrorRunnable(Audioplayer_1594818968_2a4e18c22e player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

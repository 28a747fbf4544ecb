/*
 * Runnable that, for its bound activity, removes dialog 3 and shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819380_fe194d7a64$19
  implements Runnable
{
  final Audioplayer_1594819380_fe194d7a64 activity;
  
  Audioplayer_1594819380_fe194d7a64$19(Audioplayer_1594819380_fe194d7a64 paramAudioplayer_1594819380_fe194d7a64)
  {
    activity=paramAudioplayer_1594819380_fe194d7a64;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // Dialog 3 is closed first.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

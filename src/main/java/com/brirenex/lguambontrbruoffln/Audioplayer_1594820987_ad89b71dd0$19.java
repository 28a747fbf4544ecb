/*
 * Fallback for when track information can't be obtained: it removes dialog 3 and shows a long
 * toast instead of the info dialog.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

  final class Audioplayer_1594820987_ad89b71dd0$19
    implements Runnable
  {
    final Audioplayer_1594820987_ad89b71dd0 activity;
    
    Audioplayer_1594820987_ad89b71dd0$19(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0)
    {
      activity = paramAudioplayer_1594820987_ad89b71dd0;
    }
    
    @Override
    public final void run()
    {
      activity.removeDialog(3);
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  }

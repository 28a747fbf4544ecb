/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, using the
 * activity as the context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594820546_7cfa3f69a4$19 implements Runnable {
    final Audioplayer_1594820546_7cfa3f69a4 outer;

    Audioplayer_1594820546_7cfa3f69a4$19(Audioplayer_1594820546_7cfa3f69a4 activity)
    {
      outer = activity;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    } }

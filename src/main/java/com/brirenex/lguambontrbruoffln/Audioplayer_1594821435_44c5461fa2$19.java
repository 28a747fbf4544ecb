/*
 * Closes dialog 3 on the player activity and shows a long toast saying track info could not be
 * obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821435_44c5461fa2$19 implements Runnable {

    final Audioplayer_1594821435_44c5461fa2 outer;

    Audioplayer_1594821435_44c5461fa2$19(Audioplayer_1594821435_44c5461fa2 audioplayer_1594821435_44c5461fa)
    {
        super();
        outer = audioplayer_1594821435_44c5461fa;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Dismisses dialog 3 first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

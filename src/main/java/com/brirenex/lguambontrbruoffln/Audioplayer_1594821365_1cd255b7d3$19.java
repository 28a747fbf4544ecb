/*
 * Closes dialog 3 on the player and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821365_1cd255b7d3$19 implements Runnable {

    final Audioplayer_1594821365_1cd255b7d3 outer;

    Audioplayer_1594821365_1cd255b7d3$19(Audioplayer_1594821365_1cd255b7d3 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

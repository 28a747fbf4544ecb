/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821046_2a96ab4fb6$19 implements Runnable {
    final Audioplayer_1594821046_2a96ab4fb6 player;

    Audioplayer_1594821046_2a96ab4fb6$19(Audioplayer_1594821046_2a96ab4fb6 audioplayer_1594821046_2a96ab4fb6) {
        super();
        this.player = audioplayer_1594821046_2a96ab4fb6;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

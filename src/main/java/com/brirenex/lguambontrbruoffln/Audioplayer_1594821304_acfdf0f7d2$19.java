/*
 * Failure path for a track-info lookup: removes dialog 3 and shows a long toast saying track info
 * could not be fetched.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821304_acfdf0f7d2$19 implements Runnable {
    final Audioplayer_1594821304_acfdf0f7d2 player;

    Audioplayer_1594821304_acfdf0f7d2$19(Audioplayer_1594821304_acfdf0f7d2 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

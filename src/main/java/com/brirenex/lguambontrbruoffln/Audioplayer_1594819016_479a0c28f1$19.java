/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819016_479a0c28f1$19 implements Runnable {
    final Audioplayer_1594819016_479a0c28f1 player;

    Audioplayer_1594819016_479a0c28f1$19(Audioplayer_1594819016_479a0c28f1 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The dialog is removed before the toast appears.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594818851_d1f93b74a2$19 implements Runnable {

    final Audioplayer_1594818851_d1f93b74a2 player;

    Audioplayer_1594818851_d1f93b74a2$19(Audioplayer_1594818851_d1f93b74a2 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

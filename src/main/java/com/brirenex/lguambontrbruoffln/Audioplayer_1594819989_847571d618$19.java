/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message when track
 * info cannot be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819989_847571d618$19 implements Runnable {
    final Audioplayer_1594819989_847571d618 player;

    Audioplayer_1594819989_847571d618$19(final Audioplayer_1594819989_847571d618 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}

/*
 * Runnable for a failed track-info lookup: it closes dialog 3 on the player and shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594818737_84133ac1bf$19 implements Runnable {
    final Audioplayer_1594818737_84133ac1bf owner;


    Audioplayer_1594818737_84133ac1bf$19(Audioplayer_1594818737_84133ac1bf audioplayer_1594818737_84133ac1bf) {
        owner = audioplayer_1594818737_84133ac1bf;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}

/*
 * Runnable that removes dialog 3 and then shows a long toast from the unable_to_get_track_info
 * string resource.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_Main$19
implements Runnable {
    final Audioplayer_Main activity;

    Audioplayer_Main$19(Audioplayer_Main player) {
        this.activity = player;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The toast appears after dialog 3 has been removed.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

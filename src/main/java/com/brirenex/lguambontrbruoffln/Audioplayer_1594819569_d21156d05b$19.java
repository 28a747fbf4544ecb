/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string instead of the
 * track details.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819569_d21156d05b$19 implements Runnable {
    final Audioplayer_1594819569_d21156d05b activity;

    Audioplayer_1594819569_d21156d05b$19(Audioplayer_1594819569_d21156d05b outer) {
        this.activity = outer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runnable for a failed track-info lookup; unlike $18 it leaves the track fields and
 * trackInfoLoaded untouched and shows no dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594820788_e17717e97d$19 implements Runnable {
    final Audioplayer_1594820788_e17717e97d activity;

    Audioplayer_1594820788_e17717e97d$19(Audioplayer_1594820788_e17717e97d audioplayer_1594820788_e17717e97d) {
        this.activity = audioplayer_1594820788_e17717e97d;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dismisses dialog 3 and shows a long toast.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

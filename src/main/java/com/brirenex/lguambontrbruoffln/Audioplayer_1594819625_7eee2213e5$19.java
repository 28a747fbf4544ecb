/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast over the
 * activity.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819625_7eee2213e5$19 implements Runnable {
    final Audioplayer_1594819625_7eee2213e5 activity;

    Audioplayer_1594819625_7eee2213e5$19(Audioplayer_1594819625_7eee2213e5 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

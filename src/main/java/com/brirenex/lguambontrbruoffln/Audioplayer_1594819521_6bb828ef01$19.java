/*
 * Handles a failed track-info lookup by closing dialog 3 and showing a long toast with the
 * unable-to-get-track-info message, with the activity as context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819521_6bb828ef01$19 implements Runnable {
    final Audioplayer_1594819521_6bb828ef01 outer;

    Audioplayer_1594819521_6bb828ef01$19(Audioplayer_1594819521_6bb828ef01 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

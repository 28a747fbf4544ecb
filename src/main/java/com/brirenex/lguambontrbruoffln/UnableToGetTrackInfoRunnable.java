/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * player as the toast's context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audioplayer_1594821648_407645bf6a outer;

    UnableToGetTrackInfoRunnable(Audioplayer_1594821648_407645bf6a a) {
        outer = a;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

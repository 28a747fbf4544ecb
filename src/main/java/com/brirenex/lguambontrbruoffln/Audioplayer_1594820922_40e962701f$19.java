/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * without opening dialog 2 the way the other track-info handlers do.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594820922_40e962701f$19 implements Runnable {
    final Audioplayer_1594820922_40e962701f activity;

    Audioplayer_1594820922_40e962701f$19(Audioplayer_1594820922_40e962701f audioplayer_1594820922_40e962701f) {
        this.activity = audioplayer_1594820922_40e962701f;
    }

    @Override
    public final void run() {
        // The info fields and trackInfoLoaded are left untouched.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

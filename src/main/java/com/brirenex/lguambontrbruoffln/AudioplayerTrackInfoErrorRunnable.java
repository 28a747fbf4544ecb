/*
 * Runs on the player activity: it removes dialog 3, then shows a long toast saying the track info
 * could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1594820726_24697354ee activity;

    AudioplayerTrackInfoErrorRunnable(final Audioplayer_1594820726_24697354ee activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

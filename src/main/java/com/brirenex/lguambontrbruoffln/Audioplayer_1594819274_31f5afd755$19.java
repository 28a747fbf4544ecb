package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819274_31f5afd755$19 implements Runnable {
    final Audioplayer_1594819274_31f5afd755 audioplayer;

    Audioplayer_1594819274_31f5afd755$19(Audioplayer_1594819274_31f5afd755 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        // Dialog 3 is removed first, so it does not stay up
        // behind the message.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819625_7eee2213e5$19 implements Runnable {
    final Audioplayer_1594819625_7eee2213e5 this$0;

    Audioplayer_1594819625_7eee2213e5$19(Audioplayer_1594819625_7eee2213e5 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Only dialog 3 is removed. The track fields and trackInfoLoaded are left unchanged.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

/*
 * Runnable that closes dialog 3 and tells the user, with a long toast, that track information
 * could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819743_b356606947$19 implements Runnable {
    final Audioplayer_1594819743_b356606947 owner;

    Audioplayer_1594819743_b356606947$19(Audioplayer_1594819743_b356606947 paramAudioplayer_1594819743_b356606947) {
        this.owner = paramAudioplayer_1594819743_b356606947;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // The owner serves as the Context for the toast.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

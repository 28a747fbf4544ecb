/*
 * Runs on the player when track info could not be fetched: it closes loading dialog 3 and shows a
 * long toast with the unable-to-get-track-info message.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioItemToastRunnable implements Runnable {
	final Audioplayer_1594819064_d86bdf6450 audioplayer;
	AudioItemToastRunnable(Audioplayer_1594819064_d86bdf6450 audioplayer) {
		this.audioplayer = audioplayer;
	}
	@Override
	public final void run() {
		// Dialog 3 is shown while the track info is fetched.
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}

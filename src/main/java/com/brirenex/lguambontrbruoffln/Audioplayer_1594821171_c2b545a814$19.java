/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the activity's track fields unchanged.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821171_c2b545a814$19 implements Runnable {

	final Audioplayer_1594821171_c2b545a814 activity;

	Audioplayer_1594821171_c2b545a814$19(Audioplayer_1594821171_c2b545a814 iAudioPlayer) {
		activity = iAudioPlayer;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

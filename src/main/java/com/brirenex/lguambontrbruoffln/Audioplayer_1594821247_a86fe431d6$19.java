/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821247_a86fe431d6$19 implements Runnable {
	final Audioplayer_1594821247_a86fe431d6 activity;

	Audioplayer_1594821247_a86fe431d6$19(Audioplayer_1594821247_a86fe431d6 activity) {
        this.activity=activity;}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity,R.string.unable_to_get_track_info,Toast.LENGTH_LONG);
		toast.show();
	}
}

/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594821592_0d6bc636c4$19
	implements Runnable {

	Audioplayer_1594821592_0d6bc636c4$19(
			Audioplayer_1594821592_0d6bc636c4	activity) {

		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
		               Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1594821592_0d6bc636c4 activity;
}

/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the about fields unchanged.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819321_602ea6e05d$19 implements Runnable {
	final Audioplayer_1594819321_602ea6e05d activity;

	Audioplayer_1594819321_602ea6e05d$19(Audioplayer_1594819321_602ea6e05d activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

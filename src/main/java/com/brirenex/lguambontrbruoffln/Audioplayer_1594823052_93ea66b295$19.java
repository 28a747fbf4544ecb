/*
 * Removes dialog 3 from the player and shows the unable_to_get_track_info string as a long toast
 * over it.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594823052_93ea66b295$19 implements Runnable {
	final Audioplayer_1594823052_93ea66b295 outer;

	Audioplayer_1594823052_93ea66b295$19(final Audioplayer_1594823052_93ea66b295 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

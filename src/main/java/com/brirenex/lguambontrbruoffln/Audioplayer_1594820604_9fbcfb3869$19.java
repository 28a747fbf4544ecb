package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

/**
 * Closes the track info dialog and tells the user that the track info could not be obtained.
 */
final class Audioplayer_1594820604_9fbcfb3869$19 implements Runnable {

	private final Audioplayer_1594820604_9fbcfb3869 activity;

	//------------------------------------------------------
	// METHODS
	//------------------------------------------------------

	Audioplayer_1594820604_9fbcfb3869$19(Audioplayer_1594820604_9fbcfb3869 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Only dialog 3 is removed. The track fields and trackInfoLoaded stay as they were.
		this.activity.removeDialog(3);
		final Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}

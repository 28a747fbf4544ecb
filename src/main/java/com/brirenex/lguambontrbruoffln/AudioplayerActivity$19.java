package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	AudioplayerActivity$19(final AudioplayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// No track fields are changed and no dialog is
		// shown.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final AudioplayerActivity activity;
}

package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	AudioplayerActivity$19(final AudioplayerActivity activity) {
		super();
		this.this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. No track fields are changed and no dialog is
		// shown.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final AudioplayerActivity this$0;
}

package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final 
	class Audioplayer_1594818918_98216583d8$19 implements Runnable {
		final Audioplayer_1594818918_98216583d8 owner;

		Audioplayer_1594818918_98216583d8$19(Audioplayer_1594818918_98216583d8 owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			// Remove the progress dialog and report that no track info could be found.
			owner.removeDialog(3);
			// Only dialog 3 and this toast change here. The owner's track fields and startPlaying
			// keep their values.
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}

/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable  {
	AudioplayerActivity$19(AudioplayerActivity activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).
				show();
	}
    
    final AudioplayerActivity owner;
}

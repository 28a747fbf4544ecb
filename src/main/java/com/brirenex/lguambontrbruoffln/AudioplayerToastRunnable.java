/*
 * Closes dialog 3 and shows a long toast telling the user the track info could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class AudioplayerToastRunnable implements Runnable 
{
	final AudioplayerActivity activity;
	
	AudioplayerToastRunnable(AudioplayerActivity audioplayerActivity)
	{
		activity = audioplayerActivity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

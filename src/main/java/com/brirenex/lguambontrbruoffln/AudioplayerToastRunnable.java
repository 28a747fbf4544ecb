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
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}

/*
 * Failure path for fetching track info: instead of opening the info dialog, it shows a long toast
 * saying the info could not be obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819427_1f132572c6$19
	implements Runnable
{

	final Audioplayer_1594819427_1f132572c6 activity;

	Audioplayer_1594819427_1f132572c6$19(Audioplayer_1594819427_1f132572c6 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819427_1f132572c6$19
	implements Runnable
{

	final Audioplayer_1594819427_1f132572c6 this$0;

	Audioplayer_1594819427_1f132572c6$19(Audioplayer_1594819427_1f132572c6 activity)
	{
		this$0 = activity;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// The 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}

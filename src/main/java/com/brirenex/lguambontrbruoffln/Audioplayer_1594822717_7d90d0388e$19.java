/*
 * A runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594822717_7d90d0388e$19 implements Runnable
{
	final Audioplayer_1594822717_7d90d0388e owner;
	
	Audioplayer_1594822717_7d90d0388e$19(Audioplayer_1594822717_7d90d0388e instance)
	{
		owner = instance;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

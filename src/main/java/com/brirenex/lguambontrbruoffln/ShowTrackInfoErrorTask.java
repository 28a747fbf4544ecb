/*
 * Runnable that closes the owner's dialog 3 and then shows the unable_to_get_track_info string
 * over the owner as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable
{
	final Audioplayer_1594822850_2908f63497 owner;
	
	ShowTrackInfoErrorTask(final Audioplayer_1594822850_2908f63497 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched,
 * using the player as the Context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594822646_8de1671671$19
	implements Runnable
{
	final Audioplayer_1594822646_8de1671671 outer;
	
	Audioplayer_1594822646_8de1671671$19(Audioplayer_1594822646_8de1671671 audioplayer1)
	{
		outer = audioplayer1;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

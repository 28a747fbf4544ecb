package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class ToastErrorTask implements Runnable
{
	final Audioplayer_1594823235_ba25ba5b30 owner;

	ToastErrorTask(Audioplayer_1594823235_ba25ba5b30 paramAudioplayer)
	{
		this.owner = paramAudioplayer;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		// Dialog 3 is removed first so the toast is not hidden behind it.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

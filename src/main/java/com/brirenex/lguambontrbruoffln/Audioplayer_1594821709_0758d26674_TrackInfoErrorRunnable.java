/*
 * A runnable that, for one screen, drops the dialog with id 3 and then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

/**
 * Facilitates toasting for error loading track details
 */
final class Audioplayer_1594821709_0758d26674_TrackInfoErrorRunnable implements Runnable {
	/**
	 * Set once in the constructor. run uses it both for removeDialog and as the toast's Context.
	 */
	final Audioplayer_1594821709_0758d26674 activity;
    
    Audioplayer_1594821709_0758d26674_TrackInfoErrorRunnable(Audioplayer_1594821709_0758d26674 activity) {
		this.activity = activity;
	}
    
    /**
     * Removes dialog 3 before toasting. It touches dialogs and Toast, so it must run on the UI
     * thread.
     */
    @Override
	public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

/**
 * Reports that the track info couldn't be obtained
 */
final class Audioplayer_1594819843_eedf4af114$19 implements Runnable {
		final Audioplayer_1594819843_eedf4af114 outer;

	    Audioplayer_1594819843_eedf4af114$19(final Audioplayer_1594819843_eedf4af114 outer) {
			this.outer = outer;
	    }

	    /*
	     * (non-Javadoc)
	     *
	     * @see java.lang.Runnable#run()
	     */
	    @Override
	    public final void run() {
			// Removing dialog 3 dismisses the waiting dialog.
			outer.removeDialog(3);

			// Toast.makeText needs a thread with a Looper, so this Runnable must run on the UI
			// thread.
			Toast.makeText(outer, R.string.unable_to_get_track_info,
	                Toast.LENGTH_LONG).show();
	    }
	}

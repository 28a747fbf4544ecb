package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast telling that the track info could not be fetched.
 */
final class ErrorToastTask implements Runnable
{
    final Audioplayer_1594819474_42c4796e2d activity;

    ErrorToastTask(Audioplayer_1594819474_42c4796e2d activity)
    {
        this.activity = activity;
    }

    /**
     * Toast.makeText needs a thread with a Looper, such as the UI thread.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}// class ErrorToastTask

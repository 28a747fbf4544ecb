/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained; the held
 * activity owns the dialog and is the toast's context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819693_be7781a3b6$19
    implements Runnable
{

    final Audioplayer_1594819693_be7781a3b6 activity;

    Audioplayer_1594819693_be7781a3b6$19(Audioplayer_1594819693_be7781a3b6 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

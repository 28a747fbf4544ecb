/*
 * Runnable tied to one player that removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, using the player as its context.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594823165_35048a720d$19
    implements Runnable
{

    Audioplayer_1594823165_35048a720d$19(Audioplayer_1594823165_35048a720d audioplayer)
    {
        this.outer = audioplayer;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        // Removes dialog 3 first.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1594823165_35048a720d outer;
}

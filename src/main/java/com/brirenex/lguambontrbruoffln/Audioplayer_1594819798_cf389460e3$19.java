/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be got,
 * leaving the player's track fields unchanged.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819798_cf389460e3$19
    implements Runnable
{

    final Audioplayer_1594819798_cf389460e3 player;

    Audioplayer_1594819798_cf389460e3$19(Audioplayer_1594819798_cf389460e3 audioplayer1594819798_cf389460e3)
    {
        player = audioplayer1594819798_cf389460e3;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

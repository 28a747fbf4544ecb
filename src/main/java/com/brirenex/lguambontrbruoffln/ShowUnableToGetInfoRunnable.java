/*
 * Runnable that closes dialog 3 on its owner and shows a long toast with the
 * unable_to_get_track_info string in place of track details.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class ShowUnableToGetInfoRunnable implements Runnable
{
    final   private Audioplayer_1594820194_8755de4a0c    owner;

    ShowUnableToGetInfoRunnable ( Audioplayer_1594820194_8755de4a0c   p_owner )
    {
        owner = p_owner;

        return;
    }

    @Override
    public  void    run ( )
    {
        owner.removeDialog ( 3 );

        Toast.makeText ( owner,
                                         R.string.unable_to_get_track_info,
                                         Toast.LENGTH_LONG ).show ( );

        return;
    }
}

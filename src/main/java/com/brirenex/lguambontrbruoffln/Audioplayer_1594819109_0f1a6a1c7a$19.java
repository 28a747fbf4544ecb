/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguambontrbruoffln;

import android.widget.Toast;

final class Audioplayer_1594819109_0f1a6a1c7a$19 implements Runnable { final Audioplayer_1594819109_0f1a6a1c7a player; Audioplayer_1594819109_0f1a6a1c7a$19(final Audioplayer_1594819109_0f1a6a1c7a player) { this.player = player; } @Override public final void run() { player.removeDialog(3); Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); } }

/*
 * Fallback run when no track info is available for the AudioItem. It does the same steps as the
 * track-info callback, but leaves name, artist, album and genre empty. Here dropTrackInfoDialog
 * runs before the fields are set, not after the refresh.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818851_d1f93b74a2$18 implements Runnable {

    final Audioplayer_1594818851_d1f93b74a2 player;
    final AudioItem item;

    Audioplayer_1594818851_d1f93b74a2$18(Audioplayer_1594818851_d1f93b74a2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1594818851_d1f93b74a2.resetShownTexts(player);
        Audioplayer_1594818851_d1f93b74a2.dropTrackInfoDialog(player);
        player.path = item.path;
        player.name = "";
        player.artist = "";
        player.album = "";
        player.genre = "";
        player.track = item.trackNumber;
        Audioplayer_1594818851_d1f93b74a2.updateShownTexts(player);
        player.trackInfoReady = true;
        player.showDialog(2);
    }
}

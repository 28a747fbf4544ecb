/*
 * Applies the track info returned for one AudioItem to the player. It removes dialog 3 and resets
 * the shown texts, then sets the item's path and track number. It fills in title, artist and
 * album, or empty strings when the info is null, and always clears the genre. It refreshes the
 * texts, marks the track info ready, drops the info dialog and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818851_d1f93b74a2$17 implements TrackInfoCallback {

    final Audioplayer_1594818851_d1f93b74a2 player;
    final AudioItem item;

    Audioplayer_1594818851_d1f93b74a2$17(Audioplayer_1594818851_d1f93b74a2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        Audioplayer_1594818851_d1f93b74a2.resetShownTexts(player);
        player.path = item.path;
        if (trackinfo != null) {
            player.name = trackinfo.title;
            player.artist = trackinfo.artist;
            player.album = trackinfo.album;
        } else {
            player.name = "";
            player.artist = "";
            player.album = "";
        }
        player.genre = "";
        player.track = item.trackNumber;
        Audioplayer_1594818851_d1f93b74a2.updateShownTexts(player);
        player.trackInfoReady = true;
        Audioplayer_1594818851_d1f93b74a2.dropTrackInfoDialog(player);
        player.showDialog(2);
    }
}

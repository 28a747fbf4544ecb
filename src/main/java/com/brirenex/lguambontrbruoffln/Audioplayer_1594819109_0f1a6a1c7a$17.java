/*
 * When track info arrives for an item, removes dialog 3, resets the display, and fills the
 * player's info fields from the item and the track info. It then refreshes the views, prepares the
 * track dialog and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819109_0f1a6a1c7a$17 implements TrackInfoCallback {
    final Audioplayer_1594819109_0f1a6a1c7a player;

    final AudioItem item;

    Audioplayer_1594819109_0f1a6a1c7a$17(final Audioplayer_1594819109_0f1a6a1c7a player, final AudioItem item) { this.player = player; this.item = item; }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1594819109_0f1a6a1c7a.clearTrackDisplay(player);
        player.infoTitle = item.title;
        // A null track info still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        } else { player.infoArtist = ""; player.infoAlbum = ""; player.infoGenre = ""; }
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1594819109_0f1a6a1c7a.updateTrackViews(player);
        player.showingTrackInfo = true;
        Audioplayer_1594819109_0f1a6a1c7a.prepareTrackDialog(player);
        player.showDialog(2);
    }
}

/*
 * Opens the track dialog with only the item's title and description, leaving the other info fields
 * blank, after removing dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819109_0f1a6a1c7a$18 implements Runnable {
    final Audioplayer_1594819109_0f1a6a1c7a player;

    final AudioItem item;

    Audioplayer_1594819109_0f1a6a1c7a$18(final Audioplayer_1594819109_0f1a6a1c7a player, final AudioItem item) { this.player = player; this.item = item; }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1594819109_0f1a6a1c7a.clearTrackDisplay(player);
        // The dialog is prepared here before the fields are filled, the reverse of the order in
        // Audioplayer_1594819109_0f1a6a1c7a$17.
        Audioplayer_1594819109_0f1a6a1c7a.prepareTrackDialog(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        Audioplayer_1594819109_0f1a6a1c7a.updateTrackViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

/*
 * Fallback with no track metadata: it removes dialog 3, resets and drops the info dialog, fills
 * only title and location from the item, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821304_acfdf0f7d2$18 implements Runnable {
    final Audioplayer_1594821304_acfdf0f7d2 player;
    final AudioItem item;

    Audioplayer_1594821304_acfdf0f7d2$18(Audioplayer_1594821304_acfdf0f7d2 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        Audioplayer_1594821304_acfdf0f7d2.resetShownTexts(player);
        Audioplayer_1594821304_acfdf0f7d2.dropTrackInfoDialog(player);

        player.infoTitle = item.title;
        // Blanked fields keep details from an earlier track from showing.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoComment = "";
        player.infoGenre = "";
        player.infoLocation = item.path;

        Audioplayer_1594821304_acfdf0f7d2.updateShownTexts(player);

        player.trackInfoReady = true;

        player.showDialog(2);
    }
}

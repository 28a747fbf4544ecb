/*
 * Track-info callback that removes dialog 3, fills the player's info fields from the lookup result
 * and the item, refreshes the shown texts, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821304_acfdf0f7d2$17 implements TrackInfoCallback {
    final Audioplayer_1594821304_acfdf0f7d2 player;
    final AudioItem item;

    Audioplayer_1594821304_acfdf0f7d2$17(final Audioplayer_1594821304_acfdf0f7d2 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo resultInfo) {
        player.removeDialog(3);

        Audioplayer_1594821304_acfdf0f7d2.resetShownTexts(player);

        player.infoTitle = item.title;

        // A null result blanks artist, album and comment so values from an earlier track are not
        // shown.
        if (resultInfo != null) {
            player.infoArtist = resultInfo.artist;
            player.infoAlbum = resultInfo.album;
            // The result's genre goes into infoComment, and infoGenre is always blanked.
            player.infoComment = resultInfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoComment = "";
        }

        player.infoGenre = "";
        player.infoLocation = item.path;

        Audioplayer_1594821304_acfdf0f7d2.updateShownTexts(player);

        // Set before dialog 2 is shown, so its content is ready when it appears.
        player.trackInfoReady = true;

        Audioplayer_1594821304_acfdf0f7d2.dropTrackInfoDialog(player);

        player.showDialog(2);
    }
}

/*
 * Fills the player's track-info fields from a TrackInfo callback for one AudioItem, then shows the
 * info dialog. Dialog 3 is removed and shown texts reset first. Title and path come from the item;
 * artist, album and genre come from info, or are blank when info is null. The comment is always
 * blank. infoReady is set before dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819989_847571d618$17 implements TrackInfoCallback {
    final Audioplayer_1594819989_847571d618 player;
    final AudioItem item;

    Audioplayer_1594819989_847571d618$17(final Audioplayer_1594819989_847571d618 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.player.removeDialog(3);
        Audioplayer_1594819989_847571d618.resetShownTexts(this.player);
        this.player.infoTitle = this.item.title;
        if (info != null) {
            this.player.infoArtist = info.artist;
            this.player.infoAlbum = info.album;
            this.player.infoGenre = info.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1594819989_847571d618.updateShownTexts(this.player);
        this.player.infoReady = true;
        Audioplayer_1594819989_847571d618.dropTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }

}

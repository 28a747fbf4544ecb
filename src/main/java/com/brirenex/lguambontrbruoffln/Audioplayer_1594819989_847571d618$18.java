/*
 * Shows the info dialog for one AudioItem when no track metadata is available. Title and path come
 * from the item, while artist, album, genre and comment are all blank. As in the callback path,
 * dialog 3 is removed and texts are reset. infoReady is set before dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819989_847571d618$18 implements Runnable {
    final Audioplayer_1594819989_847571d618 player;
    final AudioItem item;

    Audioplayer_1594819989_847571d618$18(final Audioplayer_1594819989_847571d618 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1594819989_847571d618.resetShownTexts(this.player);
        // Here dropTrackInfoDialog runs before the fields are set, while the callback variant calls it
        // after infoReady.
        Audioplayer_1594819989_847571d618.dropTrackInfoDialog(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1594819989_847571d618.updateShownTexts(this.player);
        this.player.infoReady = true;
        this.player.showDialog(2);
    }

}

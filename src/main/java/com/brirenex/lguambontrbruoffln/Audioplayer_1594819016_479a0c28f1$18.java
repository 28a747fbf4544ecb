/*
 * Runnable that shows dialog 2 with only the audio item's title and path, blanking the artist,
 * title, album and comment, after removing dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819016_479a0c28f1$18 implements Runnable {
    final Audioplayer_1594819016_479a0c28f1 player;
    final AudioItem audioItem;

    Audioplayer_1594819016_479a0c28f1$18(Audioplayer_1594819016_479a0c28f1 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1594819016_479a0c28f1.resetShownTexts(player);
        // Unlike the TrackInfo callback, this drops the track-info dialog before filling the
        // fields.
        Audioplayer_1594819016_479a0c28f1.dropTrackInfoDialog(player);
        player.trackInfoItemName = audioItem.title;
        player.trackInfoArtist = "";
        player.trackInfoTitle = "";
        player.trackInfoAlbum = "";
        player.trackInfoComment = "";
        player.trackInfoItemLocation = audioItem.path;
        Audioplayer_1594819016_479a0c28f1.updateShownTexts(player);
        // The flag is set before showDialog(2), matching the order in the TrackInfo callback.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

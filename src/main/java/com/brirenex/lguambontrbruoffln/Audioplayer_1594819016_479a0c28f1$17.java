/*
 * Callback that fills the player's track-info fields from the item and the returned TrackInfo,
 * then shows dialog 2. Dialog 3 is removed first. A null TrackInfo leaves the artist, title and
 * album blank, while the item name and location still come from the audio item.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819016_479a0c28f1$17 implements TrackInfoCallback {
    final Audioplayer_1594819016_479a0c28f1 player;
    final AudioItem audioItem;

    Audioplayer_1594819016_479a0c28f1$17(Audioplayer_1594819016_479a0c28f1 player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1594819016_479a0c28f1.resetShownTexts(player);
        player.trackInfoItemName = audioItem.title;
        // With no TrackInfo, the fields are set to empty strings rather than null.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoTitle = trackInfo.title;
            player.trackInfoAlbum = trackInfo.album;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoTitle = "";
            player.trackInfoAlbum = "";
        }
        player.trackInfoComment = "";
        player.trackInfoItemLocation = audioItem.path;
        // The shown texts are updated after every field is assigned, so the dialog reflects the
        // new values.
        Audioplayer_1594819016_479a0c28f1.updateShownTexts(player);
        // The flag is set before dropTrackInfoDialog and showDialog(2) run.
        player.showingTrackInfo = true;
        Audioplayer_1594819016_479a0c28f1.dropTrackInfoDialog(player);
        player.showDialog(2);
    }
}

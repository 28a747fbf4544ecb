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
        Audioplayer_1594819016_479a0c28f1.access$5300(player);
        player.trackInfoItemName = audioItem.title;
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
        Audioplayer_1594819016_479a0c28f1.access$5100(player);
        // The flag is set before access$5500 and showDialog(2) run.
        player.showingTrackInfo = true;
        Audioplayer_1594819016_479a0c28f1.access$5500(player);
        player.showDialog(2);
    }
}

/*
 * Callback that receives track info for one AudioItem. It fills the player's info fields from that
 * info, using blanks when the info is null, then shows the info, marks it requested, hides the
 * track dialog and opens dialog 2 in place of dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821046_2a96ab4fb6$17 implements TrackInfoCallback {
    final Audioplayer_1594821046_2a96ab4fb6 player;
    final AudioItem item;

    Audioplayer_1594821046_2a96ab4fb6$17(Audioplayer_1594821046_2a96ab4fb6 audioplayer_1594821046_2a96ab4fb6, AudioItem audioItem) {
        super();
        this.player = audioplayer_1594821046_2a96ab4fb6;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        // Old track state is cleared before the fields are written, so nothing from an earlier
        // track stays behind.
        Audioplayer_1594821046_2a96ab4fb6.clearTrackState(this.player);
        this.player.infoName = this.item.title;
        // A null result still opens the dialog, showing only the item title and path, with empty
        // title, artist and album.
        if (trackInfo != null) {
            this.player.infoTitle = trackInfo.title;
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
        } else {
            this.player.infoTitle = "";
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
        }
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1594821046_2a96ab4fb6.showTrackInfo(this.player);
        this.player.trackInfoRequested = true;
        Audioplayer_1594821046_2a96ab4fb6.hideTrackDialog(this.player);
        this.player.showDialog(2);
    }
}

/*
 * Runnable that shows the info dialog for one AudioItem when no track info is available. It clears
 * state, hides the track dialog, fills the name and path from the item, blanks the other fields,
 * shows the info and opens dialog 2 in place of dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821046_2a96ab4fb6$18 implements Runnable {
    final Audioplayer_1594821046_2a96ab4fb6 player;
    final AudioItem item;

    Audioplayer_1594821046_2a96ab4fb6$18(Audioplayer_1594821046_2a96ab4fb6 audioplayer_1594821046_2a96ab4fb6, AudioItem audioItem) {
        super();
        this.player = audioplayer_1594821046_2a96ab4fb6;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1594821046_2a96ab4fb6.clearTrackState(this.player);
        // Here the track dialog is hidden before the fields are filled, which is the reverse of
        // the callback that receives track info.
        Audioplayer_1594821046_2a96ab4fb6.hideTrackDialog(this.player);
        this.player.infoName = this.item.title;
        this.player.infoTitle = "";
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoComment = "";
        this.player.infoPath = this.item.path;
        Audioplayer_1594821046_2a96ab4fb6.showTrackInfo(this.player);
        this.player.trackInfoRequested = true;
        this.player.showDialog(2);
    }
}

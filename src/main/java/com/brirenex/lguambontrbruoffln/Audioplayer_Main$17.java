/*
 * Callback that fills the activity's tag fields from the audio item and the track-info result,
 * then swaps dialog 3 for dialog 2 with tagEditorPending set.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_Main$17
implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_Main activity;

    Audioplayer_Main$17(Audioplayer_Main player, AudioItem audioItem) {
        this.activity = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        // Dialog 3 is removed before any tag field is touched, so it is gone before dialog 2 is
        // shown.
        this.activity.removeDialog(3);
        Audioplayer_Main.resetShownTexts(this.activity);
        this.activity.tagTitle = this.item.title;
        if (ti != null) {
            this.activity.tagArtist = ti.artist;
            this.activity.tagAlbum = ti.album;
            this.activity.tagGenre = ti.genre;
        } else {
            this.activity.tagArtist = "";
            this.activity.tagAlbum = "";
            this.activity.tagGenre = "";
        }
        this.activity.tagComment = "";
        this.activity.tagFilePath = this.item.path;
        Audioplayer_Main.updateShownTexts(this.activity);
        this.activity.tagEditorPending = true;
        Audioplayer_Main.dropTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}

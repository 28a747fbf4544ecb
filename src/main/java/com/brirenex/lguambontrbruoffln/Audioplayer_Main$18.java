/*
 * Runnable that fills the tag fields with only the item's title and path and blanks the rest, then
 * shows dialog 2 after removing dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_Main$18
implements Runnable {
    final AudioItem item;
    final Audioplayer_Main activity;

    Audioplayer_Main$18(Audioplayer_Main player, AudioItem audioItem) {
        this.activity = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_Main.resetShownTexts(this.activity);
        // Unlike the callback in Audioplayer_Main$17, this drops the track-info dialog before the
        // tag fields are set, not after.
        Audioplayer_Main.dropTrackInfoDialog(this.activity);
        this.activity.tagTitle = this.item.title;
        this.activity.tagArtist = "";
        this.activity.tagAlbum = "";
        this.activity.tagGenre = "";
        this.activity.tagComment = "";
        this.activity.tagFilePath = this.item.path;
        Audioplayer_Main.updateShownTexts(this.activity);
        this.activity.tagEditorPending = true;
        this.activity.showDialog(2);
    }
}

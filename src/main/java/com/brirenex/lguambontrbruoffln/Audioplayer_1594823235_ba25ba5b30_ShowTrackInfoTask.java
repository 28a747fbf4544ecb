/*
 * Fallback Runnable that builds track info for Audioplayer_1594823235_ba25ba5b30 from the item
 * alone. It closes dialog 3, resets the shown texts and drops the info dialog, then fills the six
 * info fields. After that it updates the view, marks the info changed and opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows dialog 2 with only the title and path of the item. Artist, album, year and comment are
 * left empty.
 */
final class Audioplayer_1594823235_ba25ba5b30_ShowTrackInfoTask
implements Runnable
{
    final AudioItem item;
    final Audioplayer_1594823235_ba25ba5b30 owner;

    Audioplayer_1594823235_ba25ba5b30_ShowTrackInfoTask(Audioplayer_1594823235_ba25ba5b30 paramAudioplayer, AudioItem paramAudioItem)
    {
        this.owner = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed first, so it does not stay open under dialog 2.
        this.owner.removeDialog(3);
        this.owner.clearPendingRequest();
        // Called here before the fields are assigned, unlike in TrackInfoCallback.
        this.owner.refreshInfoDialog();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        // Runs only after all six fields are set, so the shown texts match them.
        this.owner.updateTrackInfo();
        // Set before showDialog(2), so trackInfoShown already returns true once dialog 2 is
        // requested.
        this.owner.infoChanged = true;
        this.owner.showDialog(2);
    }
}

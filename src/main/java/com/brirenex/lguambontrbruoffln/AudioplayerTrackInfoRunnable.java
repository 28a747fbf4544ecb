/*
 * Fills the player activity's track-info fields from one audio item and opens dialog 2 in place of
 * dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerTrackInfoRunnable implements Runnable {
    final Audioplayer_1594820726_24697354ee activity;
    final AudioItem item;
    
    AudioplayerTrackInfoRunnable(final Audioplayer_1594820726_24697354ee activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1594820726_24697354ee.resetShownTexts(this.activity);
        // The shown texts are reset and any earlier info dialog is dropped before the fields
        // change.
        Audioplayer_1594820726_24697354ee.dropTrackInfoDialog(this.activity);
        this.activity.infoTitle = this.item.title;
        // Only the title and path come from the item; artist, album, year and comment are blanked
        // so values from an earlier track do not carry over.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1594820726_24697354ee.updateShownTexts(this.activity);
        // The pending flag is raised before showDialog(2) runs.
        this.activity.infoDialogPending = true;
        this.activity.showDialog(2);
    }
}

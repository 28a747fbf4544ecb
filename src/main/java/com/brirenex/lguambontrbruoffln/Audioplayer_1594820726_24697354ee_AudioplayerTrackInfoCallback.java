/*
 * Holds one screen and one item so a later track-info result can be applied to that screen.
 * onTrackInfo is the only entry point, and it runs the whole sequence of dialog and field updates
 * in one call.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Fills the activity's info fields for one item and shows dialog 2 after removing dialog 3. A null
 * trackInfo clears artist, album and year so no earlier item's values show.
 */
final class Audioplayer_1594820726_24697354ee_AudioplayerTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1594820726_24697354ee activity;
    final AudioItem item;
    
    Audioplayer_1594820726_24697354ee_AudioplayerTrackInfoCallback(final Audioplayer_1594820726_24697354ee activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // removeDialog discards the managed dialog with id 3, so a later showDialog(3) builds it
        // anew rather than reusing the old one.
        this.activity.removeDialog(3);
        Audioplayer_1594820726_24697354ee.resetShownTexts(this.activity);
        // Title and path always come from the item, never from trackInfo. Only artist, album and
        // year depend on the result.
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // Blanked for every result, whether or not trackInfo is present.
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1594820726_24697354ee.updateShownTexts(this.activity);
        // Raised before dropTrackInfoDialog and showDialog(2), so trackInfoShown already reports
        // true when those run.
        this.activity.infoDialogPending = true;
        Audioplayer_1594820726_24697354ee.dropTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}

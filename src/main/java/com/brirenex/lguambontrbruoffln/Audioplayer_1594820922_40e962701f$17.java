/*
 * Track-info callback for one audio item. It removes dialog 3, resets the activity's info fields
 * and refills them from the result and the item, marks track info as loaded, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820922_40e962701f$17 implements TrackInfoCallback {
    final Audioplayer_1594820922_40e962701f activity;
    final AudioItem item;

    Audioplayer_1594820922_40e962701f$17(Audioplayer_1594820922_40e962701f audioplayer_1594820922_40e962701f, AudioItem audioItem) {
        this.activity = audioplayer_1594820922_40e962701f;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1594820922_40e962701f.resetShownTexts(this.activity);
        this.activity.infoFileName = this.item.path;
        // A null result clears artist, title and album to empty strings, so values from a
        // previously shown item never remain. Path and description always come from the item.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTitle = trackInfo.title;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }
        // Comment is cleared on both branches, since TrackInfo supplies no value for it here.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1594820922_40e962701f.updateShownTexts(this.activity);
        this.activity.trackInfoLoaded = true;
        Audioplayer_1594820922_40e962701f.dropTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}

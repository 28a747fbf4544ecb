/*
 * Track-info callback tied to one player and one audio item: it removes dialog 3, clears and
 * refills the player's info fields from the item and the result, then updates the views and shows
 * dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823165_35048a720d$17
    implements TrackInfoCallback
{

    Audioplayer_1594823165_35048a720d$17(Audioplayer_1594823165_35048a720d audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this.outer.removeDialog(3);
        this.outer.resetTrackInfo();
        this.outer.infoItemName = this.item.title;
        // A null result leaves artist, album and genre blank but still shows the dialog with the
        // item's title and description.
        if(trackinfo != null)
        {
            this.outer.infoPrimaryText = trackinfo.artist;
            this.outer.infoSecondaryText = trackinfo.album;
            this.outer.infoExtraText = trackinfo.genre;
        } else
        {
            this.outer.infoPrimaryText = "";
            this.outer.infoSecondaryText = "";
            this.outer.infoExtraText = "";
        }
        this.outer.infoNote = "";
        this.outer.infoItemDetail = this.item.description;
        this.outer.updateTrackView();
        // infoReady is set after updateTrackView and before refreshTrackUi and showDialog(2).
        this.outer.infoReady = true;
        this.outer.refreshTrackUi();
        this.outer.showDialog(2);
    }

    final Audioplayer_1594823165_35048a720d outer;
    final AudioItem item;
}

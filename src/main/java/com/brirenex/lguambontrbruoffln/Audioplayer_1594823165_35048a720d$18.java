/*
 * Runnable tied to one player and one audio item that fills the player's info fields with only the
 * item's title and description, leaving the rest blank, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823165_35048a720d$18
    implements Runnable
{

    Audioplayer_1594823165_35048a720d$18(Audioplayer_1594823165_35048a720d audioplayer, AudioItem audioitem)
    {
        this.outer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        this.outer.removeDialog(3);
        this.outer.resetTrackInfo();
        // Unlike the callback in $17, refreshTrackUi runs here before the fields are filled and
        // before infoReady is set.
        this.outer.refreshTrackUi();
        this.outer.infoItemName = this.item.title;
        this.outer.infoPrimaryText = "";
        this.outer.infoSecondaryText = "";
        this.outer.infoExtraText = "";
        this.outer.infoNote = "";
        this.outer.infoItemDetail = this.item.description;
        this.outer.updateTrackView();
        this.outer.infoReady = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1594823165_35048a720d outer;
    final AudioItem item;
}

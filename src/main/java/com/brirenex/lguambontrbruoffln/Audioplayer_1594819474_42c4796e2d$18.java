/*
 * Shows the same details dialog as ShowDetailsListener but with no fetched info: only the title
 * and description come from the item, and the other fields are blanked.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows the audio list details dialog for the selected AudioItem without track info.
 */
final class ShowDetailsTask implements Runnable
{
    final Audioplayer_1594819474_42c4796e2d activity;
    final AudioItem item;

    ShowDetailsTask(Audioplayer_1594819474_42c4796e2d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.closeAllDetails();
        // Unlike ShowDetailsListener, this calls showSelectedTrack before the details fields are
        // filled.
        activity.showSelectedTrack();

        activity.detailsTitle = item.title;

        activity.detailsArtist = "";
        activity.detailsAlbum = "";
        activity.detailsGenre = "";
        activity.detailsComment = "";
        activity.detailsDescription = item.description;

        activity.prepareDetailsDialog();
        activity.detailsChanged = true;

        activity.showDialog(2);
    }//run()
}//class ShowDetailsTask

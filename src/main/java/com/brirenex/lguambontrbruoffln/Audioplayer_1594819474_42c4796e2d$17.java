/*
 * Fills the activity's details fields from the selected AudioItem and the fetched TrackInfo, then
 * prepares and shows the details dialog.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows the audio list details dialog with the supplied loaded track info.
 */
final class ShowDetailsListener implements TrackInfoCallback
{
    final Audioplayer_1594819474_42c4796e2d activity;
    final AudioItem item;

    ShowDetailsListener(Audioplayer_1594819474_42c4796e2d activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
        activity.removeDialog(3);
        activity.closeAllDetails();

        activity.detailsTitle = item.title;

        // Artist, album and genre come from the fetched info when it is present. A null info
        // blanks them, and the comment is always blanked.
        if (info != null)
        {
            activity.detailsArtist = info.artist;
            activity.detailsAlbum = info.album;
            activity.detailsGenre = info.genre;
        }
        else
        {
            // set as defaults
            activity.detailsArtist = "";
            activity.detailsAlbum = "";
            activity.detailsGenre = "";
        }
        activity.detailsComment = "";
        activity.detailsDescription = item.description;

        // The dialog is prepared after every field is set, so it shows these values and not
        // leftovers from a previous item.
        activity.prepareDetailsDialog();
        activity.detailsChanged = true;
        activity.showSelectedTrack();

        activity.showDialog(2);
    }// onDetails
}//class ShowDetailsListener

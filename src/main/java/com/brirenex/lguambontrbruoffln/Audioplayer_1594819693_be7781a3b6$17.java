/*
 * Receives a track's tag info, closes dialog 3 and fills the activity's info fields: name and path
 * always come from the item, title, artist and album come from the info or are blank when it is
 * null, and the comment is always cleared. The fields are pushed through updateShownTexts before
 * infoDialogPending is set, dropTrackInfoDialog runs, and dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819693_be7781a3b6$17
    implements TrackInfoCallback
{

    final Audioplayer_1594819693_be7781a3b6 activity;
    final AudioItem item;

    Audioplayer_1594819693_be7781a3b6$17(Audioplayer_1594819693_be7781a3b6 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        Audioplayer_1594819693_be7781a3b6.resetShownTexts(activity);
        activity.infoName = item.title;
        if(info != null)
        {
            activity.infoTitle = info.title;
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
        } else
        {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1594819693_be7781a3b6.updateShownTexts(activity);
        activity.infoDialogPending = true;
        Audioplayer_1594819693_be7781a3b6.dropTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}

package com.brirenex.lguambontrbruoffln;

/**
 * Opens dialog 2 with only the item's name and path, leaving title, artist, album and comment
 * blank. Unlike the callback in $17, dropTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1594819693_be7781a3b6$18
    implements Runnable
{

    final Audioplayer_1594819693_be7781a3b6 activity;
    final AudioItem item;

    Audioplayer_1594819693_be7781a3b6$18(Audioplayer_1594819693_be7781a3b6 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1594819693_be7781a3b6.resetShownTexts(activity);
        Audioplayer_1594819693_be7781a3b6.dropTrackInfoDialog(activity);
        activity.infoName = item.title;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1594819693_be7781a3b6.updateShownTexts(activity);
        activity.infoDialogPending = true;
        activity.showDialog(2);
    }
}

/*
 * Callback that fills the player's track fields for an item and opens dialog 2, taking artist,
 * album and genre from the looked-up track info.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819798_cf389460e3$17 implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer_1594819798_cf389460e3 player;

    Audioplayer_1594819798_cf389460e3$17(Audioplayer_1594819798_cf389460e3 audioplayer1594819798_cf389460e3, AudioItem audioitem)
    {
        player = audioplayer1594819798_cf389460e3;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1594819798_cf389460e3.resetShownTexts(player);
        player.trackTitle = item.title;
        // A null result still shows the dialog, with title and source from the item and the other
        // fields empty.
        if(trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackGenre = trackinfo.genre;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }
        player.trackComment = "";
        player.trackSource = item.path;
        // The shown texts are refreshed only after every field is set, and the old track-info
        // dialog is dropped before dialog 2 is shown.
        Audioplayer_1594819798_cf389460e3.updateShownTexts(player);
        player.showTrackInfo = true;
        Audioplayer_1594819798_cf389460e3.dropTrackInfoDialog(player);
        player.showDialog(2);
    }
}

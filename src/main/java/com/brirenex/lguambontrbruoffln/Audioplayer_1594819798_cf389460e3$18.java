/*
 * Runnable that shows the same track dialog as the callback version but with no lookup: only the
 * item's title and path are filled, and every other field is blank.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819798_cf389460e3$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1594819798_cf389460e3 player;

    Audioplayer_1594819798_cf389460e3$18(Audioplayer_1594819798_cf389460e3 audioplayer1594819798_cf389460e3, AudioItem audioitem)
    {
        player = audioplayer1594819798_cf389460e3;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1594819798_cf389460e3.resetShownTexts(player);
        Audioplayer_1594819798_cf389460e3.dropTrackInfoDialog(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackGenre = "";
        player.trackComment = "";
        player.trackSource = item.path;
        // Unlike the callback, this drops the old dialog before the fields are set; the refresh
        // still follows the last field.
        Audioplayer_1594819798_cf389460e3.updateShownTexts(player);
        player.showTrackInfo = true;
        player.showDialog(2);
    }
}

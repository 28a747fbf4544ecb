/*
 * Listens for one download for a given player and item. Completed track info goes to the player's
 * static handleDownloadedTrackInfo, and errors only set the player's statusMessage.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819798_cf389460e3$16 implements Downloader.DownloadListener
{

    final AudioItem item;
    final Audioplayer_1594819798_cf389460e3 player;

    Audioplayer_1594819798_cf389460e3$16(Audioplayer_1594819798_cf389460e3 audioplayer1594819798_cf389460e3, AudioItem audioitem)
    {
        player = audioplayer1594819798_cf389460e3;
        item = audioitem;
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only ERROR_NOTHING and ERROR_TRANSFER set the message; any other code is ignored.
        if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
            player.statusMessage = message;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2)
    {
        Audioplayer_1594819798_cf389460e3.handleDownloadedTrackInfo(player, item, trackinfo2);
    }
}

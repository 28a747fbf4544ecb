/*
 * Runnable that fills the owner's track-info fields for one item using only its title and path,
 * leaving title, artist, album and comment blank. It removes dialog 3, refreshes the playlist
 * tracks and prepares the track info before setting the fields, then initializes and shows dialog
 * 2.
 */
package com.brirenex.lguambontrbruoffln;

final class ShowTrackInfoRunnable implements Runnable
{
    final   private Audioplayer_1594820194_8755de4a0c     owner;
    final   private AudioItem                                                item;

    ShowTrackInfoRunnable   ( Audioplayer_1594820194_8755de4a0c  p_owner,
                                                                                                              AudioItem                                      p_item )
    {
        owner = p_owner;
        item = p_item;

        return;
    }

    @Override
    public  void    run     ( )
    {
        owner.removeDialog ( 3 );

        owner.addPlaylistTracks ( );
        owner.prepareTrackInfo ( );

        owner.trackInfoName = item.title;

        owner.trackInfoTitle =
                owner.trackInfoArtist =
                        owner.trackInfoAlbum =
                                owner.trackInfoComment = "";
        owner.trackInfoPath = item.path;

        owner.initializeDialog ( );

        owner.trackInfoRequested = true;
        owner.showDialog ( 2 );

        return;
    }
}

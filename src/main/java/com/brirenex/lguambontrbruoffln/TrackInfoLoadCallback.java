/*
 * Callback that fills the owner's track-info fields for one item from a loaded TrackInfo, after
 * removing dialog 3, and then shows dialog 2. The item supplies the name and path, while title,
 * artist and album come from the result.
 */
package com.brirenex.lguambontrbruoffln;

final class TrackInfoLoadCallback implements TrackInfoCallback
{
    final   private Audioplayer_1594820194_8755de4a0c    owner;
    final   private AudioItem                                               item;

    TrackInfoLoadCallback  ( Audioplayer_1594820194_8755de4a0c       p_owner,
                                                                        AudioItem                               p_item )
    {
        owner = p_owner;
        item = p_item;

        return;
    }

    @Override
    public  void        onTrackInfo      ( TrackInfo p_trackInfo )
    {
        owner.removeDialog ( 3 );

        owner.addPlaylistTracks ( );
        owner.trackInfoName = item.title;

        // A null result still shows the dialog, with title, artist and album left blank; the
        // comment is blank in every case.
        if ( p_trackInfo != null )
        {
            owner.trackInfoTitle = p_trackInfo.title;
            owner.trackInfoArtist = p_trackInfo.artist;
            owner.trackInfoAlbum = p_trackInfo.album;
        }
        else
        {
            owner.trackInfoTitle =
                    owner.trackInfoArtist =
                            owner.trackInfoAlbum = "";
        }

        owner.trackInfoComment = "";
        owner.trackInfoPath = item.path;

        owner.initializeDialog ( );

        owner.trackInfoRequested = true;

        // Unlike ShowTrackInfoRunnable, this calls prepareTrackInfo only after the fields are set
        // and the dialog is initialized.
        owner.prepareTrackInfo ( );
        owner.showDialog ( 2 );

        return;
    }
}

/*
 * Relays a download's outcome for one fixed item to the owning screen. A finished download goes to
 * the owner's handleDownloadedTrack along with the stored item. Two specific error codes leave the
 * filename in the owner's failedFilename.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Forwards download events for one AudioItem to the owner.
 */
final class Audioplayer_1594820194_8755de4a0c_AudioItemDownloadListener implements Downloader.DownloadListener
{
    /**
     * Set once in the constructor, so every event from this listener reaches the same screen.
     */
    final   private Audioplayer_1594820194_8755de4a0c            owner;
    final   private AudioItem                                                       item;

    Audioplayer_1594820194_8755de4a0c_AudioItemDownloadListener   ( Audioplayer_1594820194_8755de4a0c   p_owner,
                                                                                                                      AudioItem                       p_item )
    {
        owner = p_owner;
        item = p_item;

        return;
    }

    @Override
    public  void        onDownloaded      ( TrackInfo2  p_track )
    {
        // Pairs the stored item with the track from the event, so the owner does not need to know
        // which item this listener was made for.
        owner.handleDownloadedTrack ( item, p_track );

        return;
    }

    @Override
    public  void        onError         ( String    p_filename,
                                                                                                      int         p_error )
    {
        // Only error codes -3 and -1 record the filename in the owner's failedFilename; every
        // other code is ignored.
        if ( ( p_error == Downloader.ERROR_NOTHING ) ||
                ( p_error == Downloader.ERROR_TRANSFER ) )
        {
            // Stored as given, even when null, and it replaces any earlier value.
            owner.failedFilename = p_filename;
        }

        return;
    }
}

/*
 * Fills the player's track detail fields for one item once its track info arrives, then shows
 * dialog 2. Title and path always come from the item, and the remaining fields come from the info
 * when present.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821435_44c5461fa2$17 implements TrackInfoCallback {

    final Audioplayer_1594821435_44c5461fa2 outer;
    final AudioItem item;

    Audioplayer_1594821435_44c5461fa2$17(Audioplayer_1594821435_44c5461fa2 audioplayer_1594821435_44c5461fa, AudioItem audioItem)
    {
        super();
        outer = audioplayer_1594821435_44c5461fa;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed first, whether or not any info arrived.
        outer.removeDialog(3);
        Audioplayer_1594821435_44c5461fa2.resetShownTexts(outer);
        outer.trackTitle = item.title;
        // When trackInfo is null, artist, album and year are blanked rather than left from the
        // previous track.
        if(trackInfo != null)
        {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // The comment is always blanked; no field of trackInfo feeds it.
        outer.trackComment = "";
        outer.trackPath = item.path;
        Audioplayer_1594821435_44c5461fa2.updateShownTexts(outer);
        outer.showTrackInfo = true;
        Audioplayer_1594821435_44c5461fa2.dropTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}

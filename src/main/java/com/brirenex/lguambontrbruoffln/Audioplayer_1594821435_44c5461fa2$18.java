/*
 * Shows dialog 2 for one item with only its title and path, blanking artist, album, year and
 * comment. It follows the same steps as the track-info callback.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821435_44c5461fa2$18 implements Runnable {

    final Audioplayer_1594821435_44c5461fa2 outer;
    final AudioItem item;

    Audioplayer_1594821435_44c5461fa2$18(Audioplayer_1594821435_44c5461fa2 audioplayer_1594821435_44c5461fa, AudioItem audioItem)
    {
        super();
        outer = audioplayer_1594821435_44c5461fa;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1594821435_44c5461fa2.resetShownTexts(outer);
        // Unlike the track-info callback, this drops the track info dialog before the fields are
        // filled.
        Audioplayer_1594821435_44c5461fa2.dropTrackInfoDialog(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        Audioplayer_1594821435_44c5461fa2.updateShownTexts(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}

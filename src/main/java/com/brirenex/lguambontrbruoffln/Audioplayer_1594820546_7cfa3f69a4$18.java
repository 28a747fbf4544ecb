/*
 * Fallback that fills the activity's info fields from the audio item alone, with artist, album,
 * genre and comment set to empty strings. It then marks the info ready and shows dialog 2 after
 * removing dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820546_7cfa3f69a4$18 implements Runnable {
    final Audioplayer_1594820546_7cfa3f69a4 outer;
    final AudioItem audioItem;

    Audioplayer_1594820546_7cfa3f69a4$18(Audioplayer_1594820546_7cfa3f69a4 activity, AudioItem ai)
    {
      outer = activity;
      audioItem = ai;
    }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Audioplayer_1594820546_7cfa3f69a4.resetShownTexts(outer);
      // Here the info dialog is dropped before the fields are set, while the track-info callback
      // drops it after updating them.
      Audioplayer_1594820546_7cfa3f69a4.dropTrackInfoDialog(outer);
      outer.infoTitle = audioItem.title;
      outer.infoComment = (outer.infoGenre = outer.infoAlbum = outer.infoArtist = "");
      outer.infoPath = audioItem.path;
      Audioplayer_1594820546_7cfa3f69a4.updateShownTexts(outer);
      outer.trackInfoReady = true;
      outer.showDialog(2);
    } }

/*
 * Track-info callback that removes dialog 3, fills the activity's info fields from the audio item
 * and the received track info, marks the info ready and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820546_7cfa3f69a4$17 implements TrackInfoCallback {
    final Audioplayer_1594820546_7cfa3f69a4 outer;
    final AudioItem audioItem;

    Audioplayer_1594820546_7cfa3f69a4$17(Audioplayer_1594820546_7cfa3f69a4 activity, AudioItem ai)
    {
      outer = activity;
      audioItem = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
      outer.removeDialog(3);
      Audioplayer_1594820546_7cfa3f69a4.resetShownTexts(outer);
      outer.infoTitle = audioItem.title;
      // A null trackInfo sets artist, album, genre and comment to empty strings, while title and
      // path still come from the audio item.
      if (trackInfo != null)
      {
        outer.infoArtist = trackInfo.artist;
        outer.infoAlbum = trackInfo.album;
        outer.infoGenre = trackInfo.genre;
        outer.infoComment = "";
      }
      else
      {
        outer.infoComment = (outer.infoGenre = outer.infoAlbum = outer.infoArtist = "");
      }
      outer.infoPath = audioItem.path;
      Audioplayer_1594820546_7cfa3f69a4.updateShownTexts(outer);
      outer.trackInfoReady = true;
      Audioplayer_1594820546_7cfa3f69a4.dropTrackInfoDialog(outer);
      outer.showDialog(2);
    } }

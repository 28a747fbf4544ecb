/*
 * Runnable that puts only the item's title and path into the player, sets every other track field
 * to empty, updates the display and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820848_8d84a1fb33$18
  implements Runnable
{
  final Audioplayer_1594820848_8d84a1fb33 outer;
  final AudioItem item;
  
  Audioplayer_1594820848_8d84a1fb33$18(Audioplayer_1594820848_8d84a1fb33 player, AudioItem audioItem)
  {
    outer = player;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Audioplayer_1594820848_8d84a1fb33.clearTrackState(outer);
    // Unlike the track-info callback, this refreshes the track state before the fields are filled
    // in.
    Audioplayer_1594820848_8d84a1fb33.refreshTrackState(outer);
    outer.trackTitle = item.title;
    outer.trackArtist = "";
    outer.trackAlbum = "";
    outer.trackGenre = "";
    outer.trackComment = "";
    outer.trackPath = item.path;
    Audioplayer_1594820848_8d84a1fb33.updateTrackDisplay(outer);
    outer.trackInfoChanged = true;
    outer.showDialog(2);
  }
}

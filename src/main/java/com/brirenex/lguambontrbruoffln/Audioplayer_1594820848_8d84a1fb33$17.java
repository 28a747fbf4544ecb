/*
 * Track-info callback that removes dialog 3, resets the player's track state, fills the track
 * fields from the item and the received info, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820848_8d84a1fb33$17
  implements TrackInfoCallback
{
  final Audioplayer_1594820848_8d84a1fb33 outer;
  final AudioItem item;
  
  Audioplayer_1594820848_8d84a1fb33$17(Audioplayer_1594820848_8d84a1fb33 player, AudioItem audioItem)
  {
    outer = player;
    item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    Audioplayer_1594820848_8d84a1fb33.clearTrackState(outer);
    outer.trackTitle = item.title;
    // A null info sets artist, album and genre to empty strings rather than keeping earlier
    // values; the title and path always come from the item.
    if (trackInfo != null)
    {
      outer.trackArtist = trackInfo.artist;
      outer.trackAlbum = trackInfo.album;
      outer.trackGenre = trackInfo.genre;
    }
    else
    {
      outer.trackArtist = "";
      outer.trackAlbum = "";
      outer.trackGenre = "";
    }
    outer.trackComment = "";
    outer.trackPath = item.path;
    Audioplayer_1594820848_8d84a1fb33.updateTrackDisplay(outer);
    // The changed flag is set after the display update and before refreshTrackState runs.
    outer.trackInfoChanged = true;
    Audioplayer_1594820848_8d84a1fb33.refreshTrackState(outer);
    outer.showDialog(2);
  }
}

/*
 * Fallback that shows dialog 2 with only the item's title and path, leaving artist, album, genre
 * and comment empty.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819380_fe194d7a64$18
  implements Runnable
{
  final Audioplayer_1594819380_fe194d7a64 activity;
  final AudioItem item;
  
  Audioplayer_1594819380_fe194d7a64$18(Audioplayer_1594819380_fe194d7a64 paramAudioplayer_1594819380_fe194d7a64, AudioItem paramAudioItem)
  {
    activity=paramAudioplayer_1594819380_fe194d7a64;
    item=paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1594819380_fe194d7a64.resetShownTexts(activity);
    // Here dropTrackInfoDialog runs before the fields are set, whereas the TrackInfo callback
    // calls it after updating the texts.
    Audioplayer_1594819380_fe194d7a64.dropTrackInfoDialog(activity);
    activity.infoTitle=item.title;
    activity.infoArtist="";
    activity.infoAlbum="";
    activity.infoGenre="";
    activity.infoComment="";
    activity.infoUrl=item.path;
    Audioplayer_1594819380_fe194d7a64.updateShownTexts(activity);
    activity.showingTrackInfo=true;
    activity.showDialog(2);
  }
}

/*
 * Fills the activity's track-info fields from the bound item and the received TrackInfo, refreshes
 * the shown texts and replaces dialog 3 with dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819380_fe194d7a64$17
  implements TrackInfoCallback
{
  final Audioplayer_1594819380_fe194d7a64 activity;
  final AudioItem item;
  
  Audioplayer_1594819380_fe194d7a64$17(Audioplayer_1594819380_fe194d7a64 paramAudioplayer_1594819380_fe194d7a64, AudioItem paramAudioItem)
  {
    activity=paramAudioplayer_1594819380_fe194d7a64;
    item=paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1594819380_fe194d7a64.resetShownTexts(activity);
    activity.infoTitle=item.title;
    // A null TrackInfo still opens the dialog, with artist, album and genre empty; the comment is
    // always empty and the URL is always the item path.
    if (paramTrackInfo != null)
    {
      activity.infoArtist=paramTrackInfo.artist;
      activity.infoAlbum=paramTrackInfo.album;
      activity.infoGenre=paramTrackInfo.genre;
    }
    else
    {
      activity.infoArtist="";
      activity.infoAlbum="";
      activity.infoGenre="";
    }
    activity.infoComment="";
    activity.infoUrl=item.path;
    Audioplayer_1594819380_fe194d7a64.updateShownTexts(activity);
    // Unlike the fallback runnable, dropTrackInfoDialog runs here after the fields are filled.
    activity.showingTrackInfo=true;
    Audioplayer_1594819380_fe194d7a64.dropTrackInfoDialog(activity);
    activity.showDialog(2);
  }
}

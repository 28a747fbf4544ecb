/*
 * Fills the player's track-info fields once track info for an item arrives. The title and path
 * come from the item, and the artist, album and year come from the info, or are empty strings when
 * it is null. The comment is always cleared. The shown texts are reset before the fields change
 * and updated after, then dialog 3 is removed and dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819910_015eec7184$17
  implements TrackInfoCallback
{
  Audioplayer_1594819910_015eec7184$17(Audioplayer_1594819910_015eec7184 paramAudioPlayer, AudioItem paramAudioItem)
  {
    player = paramAudioPlayer;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    player.removeDialog(3);
    Audioplayer_1594819910_015eec7184.resetShownTexts(player);
    player.infoTitle = item.title; 
    if (paramTrackInfo != null)
    {
      player.infoArtist = paramTrackInfo.artist;
      player.infoAlbum = paramTrackInfo.album;
      player.infoYear = paramTrackInfo.year;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoYear = ""; 
    }
         
    player.infoComment = "";
    player.infoPath = item.path;
    Audioplayer_1594819910_015eec7184.updateShownTexts(player);
    player.showTrackInfo = true;
    Audioplayer_1594819910_015eec7184.dropTrackInfoDialog(player);
    player.showDialog(2);
  }
  
  final AudioItem item;
  final Audioplayer_1594819910_015eec7184 player;
}

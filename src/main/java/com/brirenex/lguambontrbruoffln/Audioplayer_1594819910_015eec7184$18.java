/*
 * Performs the same dialog swap as the track-info callback, but without metadata. Only the item's
 * title and path are set, and the artist, album, year and comment are cleared before dialog 2
 * replaces dialog 3.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819910_015eec7184$18
  implements Runnable
{
  Audioplayer_1594819910_015eec7184$18(Audioplayer_1594819910_015eec7184 paramAudioPlayer, AudioItem paramAudioItem)
  {
    player = paramAudioPlayer;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer_1594819910_015eec7184.resetShownTexts(player);
    Audioplayer_1594819910_015eec7184.dropTrackInfoDialog(player);
    player.infoTitle = item.title; 
    
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoYear = "";
    player.infoComment = "";
    player.infoPath = item.path;
    Audioplayer_1594819910_015eec7184.updateShownTexts(player);
    player.showTrackInfo = true;
    player.showDialog(2);
  }
  
  final AudioItem item;
  final Audioplayer_1594819910_015eec7184 player;
}

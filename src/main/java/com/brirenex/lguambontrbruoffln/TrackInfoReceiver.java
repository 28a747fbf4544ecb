/*
 * Takes looked-up track info for one selected item, closes dialog 3, stops the lookup, fills the
 * player's info fields and opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class TrackInfoReceiver
  implements TrackInfoCallback
{
  private final Audioplayer_1594818968_2a4e18c22e player;
  private final AudioItem audioItem;

  TrackInfoReceiver(Audioplayer_1594818968_2a4e18c22e player, AudioItem selectedAudio)
  {
    this.player = player; this.audioItem = selectedAudio;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1594818968_2a4e18c22e.stopTrackInfoLookup(this.player);
    this.player.infoTitle = this.audioItem.title;
    // A null result still opens the dialog, with artist, album and details left blank; when info
    // is present, details take the genre.
    if (trackInfo != null)
    {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoDetails = trackInfo.genre;
    }
    else
    {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoDetails = "";
    }
    this.player.infoExtra = "";
    this.player.infoPath = this.audioItem.path;
    // Views update only after every field is set. Here refreshPlayerState runs after that update,
    // whereas ResetTrackInfoRunnable runs it before filling the fields.
    Audioplayer_1594818968_2a4e18c22e.updateTrackInfoViews(this.player);
    this.player.trackInfoShown = true; Audioplayer_1594818968_2a4e18c22e.refreshPlayerState(this.player);
    this.player.showDialog(2);
  }
}

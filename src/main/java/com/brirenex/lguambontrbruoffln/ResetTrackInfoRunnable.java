/*
 * Closes dialog 3, stops the track info lookup and opens dialog 2 showing only the selected item's
 * title and path, with every other info field cleared.
 */
package com.brirenex.lguambontrbruoffln;

final class ResetTrackInfoRunnable
  implements Runnable
{
  private final Audioplayer_1594818968_2a4e18c22e player;
  private final AudioItem audioItem;

  ResetTrackInfoRunnable(Audioplayer_1594818968_2a4e18c22e player, AudioItem selectedAudio)
  {
    this.player = player; this.audioItem = selectedAudio;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1594818968_2a4e18c22e.stopTrackInfoLookup(this.player); Audioplayer_1594818968_2a4e18c22e.refreshPlayerState(this.player);
    this.player.infoTitle = this.audioItem.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoDetails = "";
    this.player.infoExtra = "";
    this.player.infoPath = this.audioItem.path;
    // The views are refreshed only after all info fields are set, and trackInfoShown is set before
    // the dialog opens.
    Audioplayer_1594818968_2a4e18c22e.updateTrackInfoViews(this.player);
    this.player.trackInfoShown = true;
    this.player.showDialog(2);
  }
}

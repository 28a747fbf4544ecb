package com.brirenex.lguambontrbruoffln;

  /**
   * Fills the info fields from the looked-up track info, then swaps dialog 3 for dialog 2.
   */
  final class Audioplayer_1594820987_ad89b71dd0$17
    implements TrackInfoCallback
  {
    final Audioplayer_1594820987_ad89b71dd0 this$0;
    final AudioItem item;
    
    Audioplayer_1594820987_ad89b71dd0$17(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0, AudioItem paramAudioItem)
    {
      this$0 = paramAudioplayer_1594820987_ad89b71dd0;
      item = paramAudioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo)
    {
      this$0.removeDialog(3);
      
      Audioplayer_1594820987_ad89b71dd0.resetShownTexts(this$0);
      this$0.infoTitle = item.title;
      // A null result still shows the dialog, with artist, album and genre set to empty strings
      // rather than null.
      if (paramTrackInfo != null)
      {
        this$0.infoArtist = paramTrackInfo.artist;
        this$0.infoAlbum = paramTrackInfo.album;
        this$0.infoGenre = paramTrackInfo.genre;
      }
      else
      {
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
      }
      this$0.infoComment = "";
      this$0.infoPath = item.path;
      Audioplayer_1594820987_ad89b71dd0.updateShownTexts(this$0);
      // Set before showDialog so the flag is already true while dialog 2 is being created.
      this$0.showingInfoDialog = true;
      Audioplayer_1594820987_ad89b71dd0.dropTrackInfoDialog(this$0);
      this$0.showDialog(2);
    }
  }

package com.brirenex.lguambontrbruoffln;

  /**
   * Fallback that shows dialog 2 with only the item's title and path; the other fields are cleared
   * so no values from an earlier track remain.
   */
  final class Audioplayer_1594820987_ad89b71dd0$18
    implements Runnable
  {
    final Audioplayer_1594820987_ad89b71dd0 this$0;
    final AudioItem item;
    
    Audioplayer_1594820987_ad89b71dd0$18(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0, AudioItem paramAudioItem)
    {
      this$0 = paramAudioplayer_1594820987_ad89b71dd0;
      item = paramAudioItem;
    }
    
    @Override
    public final void run()
    {
      this$0.removeDialog(3);
      
      Audioplayer_1594820987_ad89b71dd0.resetShownTexts(this$0);
      Audioplayer_1594820987_ad89b71dd0.dropTrackInfoDialog(this$0);
      this$0.infoTitle = item.title;
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
      this$0.infoComment = "";
      this$0.infoPath = item.path;
      Audioplayer_1594820987_ad89b71dd0.updateShownTexts(this$0);
      this$0.showingInfoDialog = true;
      this$0.showDialog(2);
    }
  }

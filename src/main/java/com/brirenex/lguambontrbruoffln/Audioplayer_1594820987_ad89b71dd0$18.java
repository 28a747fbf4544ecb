/*
 * Opens the info dialog for one audio item without any metadata, after removing dialog 3; only the
 * item's title and path are filled in and the other fields are blanked.
 */
package com.brirenex.lguambontrbruoffln;

  final class Audioplayer_1594820987_ad89b71dd0$18
    implements Runnable
  {
    final Audioplayer_1594820987_ad89b71dd0 activity;
    final AudioItem item;
    
    Audioplayer_1594820987_ad89b71dd0$18(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0, AudioItem paramAudioItem)
    {
      activity = paramAudioplayer_1594820987_ad89b71dd0;
      item = paramAudioItem;
    }
    
    @Override
    public final void run()
    {
      activity.removeDialog(3);
      
      Audioplayer_1594820987_ad89b71dd0.resetShownTexts(activity);
      // Unlike the metadata callback, this one calls dropTrackInfoDialog before filling the
      // fields, but the texts are still updated before dialog 2 is shown.
      Audioplayer_1594820987_ad89b71dd0.dropTrackInfoDialog(activity);
      activity.infoTitle = item.title;
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
      activity.infoComment = "";
      activity.infoPath = item.path;
      Audioplayer_1594820987_ad89b71dd0.updateShownTexts(activity);
      activity.showingInfoDialog = true;
      activity.showDialog(2);
    }
  }

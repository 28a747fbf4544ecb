/*
 * Receives track metadata for one audio item and shows it in dialog 2. It removes dialog 3,
 * refills the activity's info fields, refreshes the shown texts and marks the info dialog as
 * showing before displaying it.
 */
package com.brirenex.lguambontrbruoffln;

  final class Audioplayer_1594820987_ad89b71dd0$17
    implements TrackInfoCallback
  {
    final Audioplayer_1594820987_ad89b71dd0 activity;
    final AudioItem item;
    
    Audioplayer_1594820987_ad89b71dd0$17(Audioplayer_1594820987_ad89b71dd0 paramAudioplayer_1594820987_ad89b71dd0, AudioItem paramAudioItem)
    {
      activity = paramAudioplayer_1594820987_ad89b71dd0;
      item = paramAudioItem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo)
    {
      activity.removeDialog(3);
      
      Audioplayer_1594820987_ad89b71dd0.resetShownTexts(activity);
      activity.infoTitle = item.title;
      // A null result still opens the dialog, with artist, album and genre blank. The title and
      // path always come from the item, and the comment is always blank.
      if (paramTrackInfo != null)
      {
        activity.infoArtist = paramTrackInfo.artist;
        activity.infoAlbum = paramTrackInfo.album;
        activity.infoGenre = paramTrackInfo.genre;
      }
      else
      {
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
      }
      activity.infoComment = "";
      activity.infoPath = item.path;
      // The texts are refreshed only after every info field is set, so the dialog shows this
      // item's values.
      Audioplayer_1594820987_ad89b71dd0.updateShownTexts(activity);
      activity.showingInfoDialog = true;
      Audioplayer_1594820987_ad89b71dd0.dropTrackInfoDialog(activity);
      activity.showDialog(2);
    }
  }

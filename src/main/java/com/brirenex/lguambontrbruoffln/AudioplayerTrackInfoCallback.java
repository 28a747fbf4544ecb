/*
 * Fills the player activity's info-dialog fields from the track info fetched for one audio item,
 * then swaps the loading dialog (id 3) for the info dialog (id 2).
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback 
{
	private final AudioItem audioItem;
	final AudioplayerActivity activity;
	
	
	AudioplayerTrackInfoCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
	{
		activity = audioplayerActivity;
		audioItem = audioitem;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		activity.stopLoadingIndicator();
		activity.dialogTitle = audioItem.title;
		// A null result still opens the dialog, with artist, album and year blank; the title
		// always comes from the audio item.
		if (trackinfo != null) {
			activity.dialogArtist = trackinfo.artist;
			activity.dialogAlbum = trackinfo.album;
			activity.dialogYear = trackinfo.year;
		} else {
			activity.dialogArtist = "";
			activity.dialogAlbum = "";
			activity.dialogYear = "";
		}
		
		activity.dialogComment = "";
		activity.dialogUrl = audioItem.url;
		activity.updateInfoDialog();
		activity.infoDialogShowing = true;
		activity.stopProgressUpdates();
		activity.showDialog(2);
	}

}

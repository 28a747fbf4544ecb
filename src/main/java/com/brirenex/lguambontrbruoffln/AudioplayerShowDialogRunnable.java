/*
 * Replaces the loading dialog (id 3) with the info dialog (id 2) for one audio item, filling only
 * its title and URL and blanking the other fields.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerShowDialogRunnable implements Runnable 
{
	private final AudioItem audioItem;
	final AudioplayerActivity activity;


	AudioplayerShowDialogRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
	{
		activity = audioplayerActivity;
		audioItem = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.stopLoadingIndicator();
		activity.stopProgressUpdates();
		activity.dialogTitle = audioItem.title;
		activity.dialogArtist = "";
		activity.dialogAlbum = "";
		activity.dialogYear = "";
		activity.dialogComment = "";
		activity.dialogUrl = audioItem.url;
		// All dialog fields are assigned before updateInfoDialog and showDialog(2) run.
		activity.updateInfoDialog();
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}
	
}

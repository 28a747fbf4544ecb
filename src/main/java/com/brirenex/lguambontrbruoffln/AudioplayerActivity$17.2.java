/*
 * Receives looked-up track info for one item and fills the activity's info fields from it, taking
 * the title and location from the item itself, then sets showTrackInfo, removes dialog 3 and shows
 * dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Fills the track info fields from the retrieved info and shows the track info dialog.
 */
final class AudioplayerActivity$17 
		implements TrackInfoCallback {
	AudioplayerActivity$17(AudioplayerActivity activity, 
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
        AudioplayerActivity.resetShownTexts(activity);
		activity.infoTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre set to empty strings
		// rather than null.
		if (info != null) {
			activity.infoArtist = info.artist;
			activity.infoAlbum = info.album;
			activity.infoGenre = info.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoExtra = "";
		activity.infoLocation = item.location;
		AudioplayerActivity.updateShownTexts(activity);
		activity.showTrackInfo = true;
		AudioplayerActivity.dropTrackInfoDialog(activity);
		activity.showDialog(2);
	}
	
	final AudioItem item;
	final AudioplayerActivity activity;
}

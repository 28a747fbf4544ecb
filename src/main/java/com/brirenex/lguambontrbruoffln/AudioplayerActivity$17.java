/*
 * Callback that fills the activity's track fields from received track info and the item, then
 * swaps dialog 3 for dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo ti) {
		activity.removeDialog(3);
		AudioplayerActivity.resetShownTexts(activity);
		activity.trackTitle = item.title;
		// A null result still opens the dialog, with artist, album and genre blank while title and
		// description come from the item.
		if (ti != null) {
			activity.trackArtist = ti.artist;
			activity.trackAlbum = ti.album;
			activity.trackGenre = ti.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;
		// The shown texts are updated, and dropTrackInfoDialog runs, before showDialog(2) is
		// called.
		AudioplayerActivity.updateShownTexts(activity);
		activity.trackInfoDialogShown = true;
		AudioplayerActivity.dropTrackInfoDialog(activity);
		activity.showDialog(2);
	}

	final AudioItem item;
	final AudioplayerActivity activity;
}

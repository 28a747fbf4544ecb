/*
 * Runnable that shows dialog 2 for an item using only its title and description, with artist,
 * album, genre and comment cleared.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$18 implements Runnable {
	AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioplayerActivity.resetShownTexts(activity);
		// Unlike the track-info callback, dropTrackInfoDialog runs here before the fields are set
		// rather than after the texts are updated.
		AudioplayerActivity.dropTrackInfoDialog(activity);
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		AudioplayerActivity.updateShownTexts(activity);
		activity.trackInfoDialogShown = true;
		activity.showDialog(2);
	}

	final AudioItem item;
	final AudioplayerActivity activity;
}

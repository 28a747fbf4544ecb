/*
 * Shows track details for an item: dialog 3 is removed, title and path come from the item, artist,
 * album and genre come from the info or are blank when it is null, the comment is cleared, and
 * dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821592_0d6bc636c4$17
	implements TrackInfoCallback {

	Audioplayer_1594821592_0d6bc636c4$17(
			Audioplayer_1594821592_0d6bc636c4	activity,
			AudioItem							item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(
			TrackInfo			info
			) {

		activity.removeDialog(3);

		Audioplayer_1594821592_0d6bc636c4.resetShownTexts(activity);

		activity.trackTitle = item.title;
		if	(info != null) {
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
			activity.trackGenre = info.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}

		activity.trackComment = "";
		activity.trackFileName = item.path;
		Audioplayer_1594821592_0d6bc636c4.updateShownTexts(activity);
		// The flag is set before showDialog so the dialog setup sees that track info is being
		// shown.
		activity.showingTrackInfo = true;
		Audioplayer_1594821592_0d6bc636c4.dropTrackInfoDialog(activity);
		activity.showDialog(2);
	}

	final Audioplayer_1594821592_0d6bc636c4 activity;

	final AudioItem item;
}

/*
 * Shows the item's details without any tag info: dialog 3 is removed, the old dialog is dropped
 * first, title and path come from the item, every other field is blank, then dialog 2 is shown.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821592_0d6bc636c4$18
	implements Runnable {

	Audioplayer_1594821592_0d6bc636c4$18(
			Audioplayer_1594821592_0d6bc636c4	activity,
			AudioItem							item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		Audioplayer_1594821592_0d6bc636c4.resetShownTexts(activity);
		Audioplayer_1594821592_0d6bc636c4.dropTrackInfoDialog(activity);

		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackFileName = item.path;
		Audioplayer_1594821592_0d6bc636c4.updateShownTexts(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audioplayer_1594821592_0d6bc636c4 activity;

	final AudioItem item;
}

/*
 * Runnable that shows the item's title and path with artist, album, genre and comment left blank,
 * after removing dialog 3, and then opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821171_c2b545a814$18 implements Runnable {

	final Audioplayer_1594821171_c2b545a814 activity;
	final AudioItem item;

	Audioplayer_1594821171_c2b545a814$18(Audioplayer_1594821171_c2b545a814 iAudioPlayer, AudioItem iAudioItem) {
		activity = iAudioPlayer;
		item = iAudioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1594821171_c2b545a814.resetShownTexts(activity);

		// Unlike the info callback, dropTrackInfoDialog runs here before the fields are set and
		// before trackInfoShown becomes true.
		Audioplayer_1594821171_c2b545a814.dropTrackInfoDialog(activity);
		activity.trackTitle = item.title;

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";

		activity.trackComment = "";
		activity.trackPath = item.path;

		Audioplayer_1594821171_c2b545a814.updateShownTexts(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}

/*
 * Track-info callback that removes dialog 3, fills the activity's shown track fields from the
 * audio item and the returned info, and then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821171_c2b545a814$17 implements TrackInfoCallback {

	final Audioplayer_1594821171_c2b545a814 activity;
	final AudioItem item;

	Audioplayer_1594821171_c2b545a814$17(Audioplayer_1594821171_c2b545a814 iAudioPlayer, AudioItem iAudioItem) {
		activity = iAudioPlayer;
		item = iAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo iTrackInfo) {
		activity.removeDialog(3);

		Audioplayer_1594821171_c2b545a814.resetShownTexts(activity);
		activity.trackTitle = item.title;
		// A null info clears artist, album and genre to empty strings instead of keeping the
		// previous track's values; title and path come from the item in both cases.
		if (iTrackInfo != null) {
			activity.trackArtist = iTrackInfo.artist;
			activity.trackAlbum = iTrackInfo.album;
			activity.trackGenre = iTrackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackPath = item.path;
		Audioplayer_1594821171_c2b545a814.updateShownTexts(activity);
		// The flag is set before dropTrackInfoDialog and showDialog(2) run.
		activity.trackInfoShown = true;
		Audioplayer_1594821171_c2b545a814.dropTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}

/*
 * Fallback that closes dialog 3, clears the pending request, and shows dialog 2 with only the
 * item's title and description. Artist, album, genre and comment are set to empty strings.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821247_a86fe431d6$18 implements Runnable {
	final Audioplayer_1594821247_a86fe431d6 activity;
	final AudioItem item;

	Audioplayer_1594821247_a86fe431d6$18(Audioplayer_1594821247_a86fe431d6 activity, AudioItem item) {
	  this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1594821247_a86fe431d6.clearTrackInfoRequest(activity);
		Audioplayer_1594821247_a86fe431d6.resetTrackInfoDialog(activity);
		activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackGenre = "";
    activity.trackComment = "";
		activity.trackDescription = item.description;
		Audioplayer_1594821247_a86fe431d6.updateTrackInfoFields(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}

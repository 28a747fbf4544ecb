/*
 * A track-info callback. It closes dialog 3, clears the pending request, fills the activity's
 * track fields from the item and the returned info, and then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594821247_a86fe431d6$17 implements TrackInfoCallback {
	final Audioplayer_1594821247_a86fe431d6 activity;
	final AudioItem item;

	Audioplayer_1594821247_a86fe431d6$17(Audioplayer_1594821247_a86fe431d6 activity, AudioItem item) {
	  this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track_info) {
		activity.removeDialog(3);
		Audioplayer_1594821247_a86fe431d6.clearTrackInfoRequest(activity);
		activity.trackTitle = item.title;
		// With no info, artist, album and genre are set to empty strings so the dialog does not
		// show values from an earlier track.
		if(track_info!=null)
		{
			activity.trackArtist = track_info.artist;
			activity.trackAlbum = track_info.album;
			activity.trackGenre = track_info.genre;
		}
		else {
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackDescription = item.description;
		Audioplayer_1594821247_a86fe431d6.updateTrackInfoFields(activity);
		activity.trackInfoShown = true;
		// The fields are updated and the dialog is reset before showDialog, so dialog 2 opens with
		// these values.
		Audioplayer_1594821247_a86fe431d6.resetTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}

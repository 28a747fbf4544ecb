/*
 * Receives looked-up details for one audio item, fills the activity's about fields from them, with
 * blank artist, album and genre when the lookup returns null, and swaps dialog 3 for dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819321_602ea6e05d$17 implements TrackInfoCallback {
	final Audioplayer_1594819321_602ea6e05d activity;
	final AudioItem audioItem;

	Audioplayer_1594819321_602ea6e05d$17(Audioplayer_1594819321_602ea6e05d activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.cancelTrackInfoRequest();
		// Title and description always come from the audio item, and the comment is always blank,
		// whatever the lookup returned.
		this.activity.aboutTitle = audioItem.title;
		if (trackInfo != null) {
			this.activity.aboutArtist = trackInfo.artist;
			this.activity.aboutAlbum = trackInfo.album;
			this.activity.aboutGenre = trackInfo.genre;
		} else {
			this.activity.aboutArtist = "";
			this.activity.aboutAlbum = "";
			this.activity.aboutGenre = "";
		}
		this.activity.aboutComment = "";
		this.activity.aboutDescription = audioItem.description;
		this.activity.updateAboutTrackInfo();
		// These run only after every field is set, so the dialog is prepared from the new values
		// before showDialog.
		this.activity.aboutTrackRequested = true;
		this.activity.prepareAboutTrackDialog();
		this.activity.showDialog(2);
	}
}

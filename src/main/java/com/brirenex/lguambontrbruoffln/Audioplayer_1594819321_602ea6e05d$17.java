package com.brirenex.lguambontrbruoffln;

/**
 * Fills the about fields for one item from the received track info, then shows dialog 2.
 */
final class Audioplayer_1594819321_602ea6e05d$17 implements TrackInfoCallback {
	final Audioplayer_1594819321_602ea6e05d this$0;
	final AudioItem audioItem;

	Audioplayer_1594819321_602ea6e05d$17(Audioplayer_1594819321_602ea6e05d this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Closes dialog 3 and drops the pending request before the fields are filled.
		this.this$0.removeDialog(3);
		this.this$0.cancelTrackInfoRequest();
		this.this$0.aboutTitle = audioItem.title;
		if (trackInfo != null) {
			this.this$0.aboutArtist = trackInfo.artist;
			this.this$0.aboutAlbum = trackInfo.album;
			this.this$0.aboutGenre = trackInfo.genre;
		} else {
			this.this$0.aboutArtist = "";
			this.this$0.aboutAlbum = "";
			this.this$0.aboutGenre = "";
		}
		this.this$0.aboutComment = "";
		this.this$0.aboutDescription = audioItem.description;
		this.this$0.updateAboutTrackInfo();
		// The fields are set before the flag and the dialog, so the dialog shows this item's data.
		this.this$0.aboutTrackRequested = true;
		this.this$0.prepareAboutTrackDialog();
		this.this$0.showDialog(2);
	}
}

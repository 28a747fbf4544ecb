/*
 * Fallback for one audio item that removes dialog 3, cancels the pending lookup and shows dialog 2
 * with only the item's title and description.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819321_602ea6e05d$18 implements Runnable {
	final Audioplayer_1594819321_602ea6e05d activity;
	final AudioItem audioItem;

	Audioplayer_1594819321_602ea6e05d$18(Audioplayer_1594819321_602ea6e05d activity, AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}
		
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.cancelTrackInfoRequest();
		// Here prepareAboutTrackDialog runs before the fields are set, the reverse of the
		// track-info callback's order.
		this.activity.prepareAboutTrackDialog();
		this.activity.aboutTitle = audioItem.title;
		this.activity.aboutArtist = "";
		this.activity.aboutAlbum = "";
		this.activity.aboutGenre = "";
		this.activity.aboutComment = "";
		this.activity.aboutDescription = audioItem.description;
		this.activity.updateAboutTrackInfo();
		this.activity.aboutTrackRequested = true;
		this.activity.showDialog(2);
	}
}

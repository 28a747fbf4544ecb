package com.brirenex.lguambontrbruoffln;

/**
 * Shows dialog 2 with only the item's title and description. All other about fields are empty.
 */
final class Audioplayer_1594819321_602ea6e05d$18 implements Runnable {
	final Audioplayer_1594819321_602ea6e05d this$0;
	final AudioItem audioItem;

	Audioplayer_1594819321_602ea6e05d$18(Audioplayer_1594819321_602ea6e05d this$0, AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
		
	@Override
	public final void run() {
		// Closes dialog 3 and drops the pending request first.
		this.this$0.removeDialog(3);
		this.this$0.cancelTrackInfoRequest();
		this.this$0.prepareAboutTrackDialog();
		this.this$0.aboutTitle = audioItem.title;
		this.this$0.aboutArtist = "";
		this.this$0.aboutAlbum = "";
		this.this$0.aboutGenre = "";
		this.this$0.aboutComment = "";
		this.this$0.aboutDescription = audioItem.description;
		this.this$0.updateAboutTrackInfo();
		this.this$0.aboutTrackRequested = true;
		this.this$0.showDialog(2);
	}
}

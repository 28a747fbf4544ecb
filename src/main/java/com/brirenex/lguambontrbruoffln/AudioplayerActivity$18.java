package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$18 implements Runnable {
	AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
		super();
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		AudioplayerActivity.resetShownTexts(this$0);
		AudioplayerActivity.dropTrackInfoDialog(this$0);
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackDescription = item.description;
		AudioplayerActivity.updateShownTexts(this$0);
		this$0.trackInfoDialogShown = true;
		this$0.showDialog(2);
	}

	final AudioItem item;
	final AudioplayerActivity this$0;
}

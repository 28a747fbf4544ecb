package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
		super();
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo ti) {
		this$0.removeDialog(3);
		AudioplayerActivity.resetShownTexts(this$0);
		this$0.trackTitle = item.title;
		// With no track info, artist, album and genre become empty strings rather than null.
		if (ti != null) {
			this$0.trackArtist = ti.artist;
			this$0.trackAlbum = ti.album;
			this$0.trackGenre = ti.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		// The comment is always cleared. Title and description always come from the item, never
		// from the track info.
		this$0.trackComment = "";
		this$0.trackDescription = item.description;
		AudioplayerActivity.updateShownTexts(this$0);
		// Set before showDialog(2) is called.
		this$0.trackInfoDialogShown = true;
		AudioplayerActivity.dropTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}

	final AudioItem item;
	final AudioplayerActivity this$0;
}

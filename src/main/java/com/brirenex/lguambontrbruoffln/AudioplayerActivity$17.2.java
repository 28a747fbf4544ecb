package com.brirenex.lguambontrbruoffln;

/**
 * Fills the track info fields from the retrieved info and shows the track info dialog.
 */
final class AudioplayerActivity$17 
		implements TrackInfoCallback {
	AudioplayerActivity$17(AudioplayerActivity activity, 
			AudioItem item) {
		this$0 = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this$0.removeDialog(3);
        AudioplayerActivity.resetShownTexts(this$0);
		this$0.infoTitle = item.title;
		// With null info the dialog is still shown. Artist, album and genre are blanked, so values
		// from an earlier track never remain.
		if (info != null) {
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoGenre = info.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoExtra = "";
		this$0.infoLocation = item.location;
		AudioplayerActivity.updateShownTexts(this$0);
		this$0.showTrackInfo = true;
		AudioplayerActivity.dropTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
	
	final AudioItem item;
	final AudioplayerActivity this$0;
}

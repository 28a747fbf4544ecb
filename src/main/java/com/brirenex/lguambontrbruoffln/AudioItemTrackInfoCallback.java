/*
 * Shows fetched track info for one item in the player's info dialog. It closes loading dialog 3
 * and takes the title and description from the item. Artist, album and genre come from the info,
 * and the fields are applied before dialog 2 is prepared and shown.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioItemTrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1594819064_d86bdf6450 audioplayer;
	final AudioItem item;
	
	AudioItemTrackInfoCallback(Audioplayer_1594819064_d86bdf6450 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is shown while the track info is fetched, dialog 2 shows the info.
		audioplayer.removeDialog(3);
		audioplayer.onTrackInfoRequestFinished();
		audioplayer.infoTitle = item.title;
		// A null info still opens the dialog, with artist, album and genre left blank.
		if (info != null) {
			audioplayer.infoArtist = info.artist;
			audioplayer.infoAlbum = info.album;
			audioplayer.infoGenre = info.genre;
		} else {
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		audioplayer.infoExtra = "";
		audioplayer.infoDescription = item.description;
		audioplayer.applyTrackInfo();
		audioplayer.infoDialogRequested = true;
		audioplayer.prepareInfoDialog();
		audioplayer.showDialog(2);
	}
}

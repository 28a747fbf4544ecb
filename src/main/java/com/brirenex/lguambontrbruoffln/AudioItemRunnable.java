/*
 * Runs on the player to replace loading dialog 3 with info dialog 2. Only the item's own title and
 * description fill the info fields, and artist, album, genre and extra are blanked because no
 * fetched track info is involved.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioItemRunnable implements Runnable {
	final Audioplayer_1594819064_d86bdf6450 audioplayer;
	final AudioItem item;
	AudioItemRunnable(Audioplayer_1594819064_d86bdf6450 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	@Override
	public final void run() {
		// Dialog 3 is shown while the track info is fetched, dialog 2 shows the info.
		audioplayer.removeDialog(3);
		audioplayer.onTrackInfoRequestFinished();
		// Here prepareInfoDialog runs before the fields are set, whereas the track-info callback
		// calls it after applyTrackInfo.
		audioplayer.prepareInfoDialog();
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoExtra = "";
		audioplayer.infoDescription = item.description;
		audioplayer.applyTrackInfo();
		audioplayer.infoDialogRequested = true;
		audioplayer.showDialog(2);
	}
}

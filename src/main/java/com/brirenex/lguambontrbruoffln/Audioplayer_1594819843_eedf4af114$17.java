/*
 * Fills the outer object's track fields from the item and its track info, then removes dialog 3
 * and the waiting dialog and shows dialog 2. A null track info leaves artist, album and comment
 * blank; the genre is used as the comment, and the description is always blank.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows the track info dialog once the track info of an item is available
 */
final class Audioplayer_1594819843_eedf4af114$17 implements TrackInfoCallback {
		final Audioplayer_1594819843_eedf4af114 outer;
		final AudioItem item;

	    Audioplayer_1594819843_eedf4af114$17(final Audioplayer_1594819843_eedf4af114 outer, final AudioItem item) {
			this.outer = outer;
			this.item = item;
	    }

	    @Override
	    public final void onTrackInfo(TrackInfo trackInfo) {
			outer.removeDialog(3);
			outer.dismissWaitingDialog();

			outer.trackTitle = item.title;

			if (trackInfo != null) {
				outer.trackArtist = trackInfo.artist;
				outer.trackAlbum = trackInfo.album;
				outer.trackComment = trackInfo.genre;
			} else {
				outer.trackArtist = "";
				outer.trackAlbum = "";
				outer.trackComment = "";
			}
			outer.trackDescription = "";

	        outer.trackLocation = item.path;
			outer.refreshTrackInfo();
			outer.trackInfoReady = true;
	        // update the path for downloads
			outer.updateFileDownloadPath();

			outer.showDialog(2);
	    }
	}

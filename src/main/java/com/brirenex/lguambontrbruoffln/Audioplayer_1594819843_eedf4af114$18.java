package com.brirenex.lguambontrbruoffln;

/**
 * Shows the track info dialog for an item without track info
 */
final class Audioplayer_1594819843_eedf4af114$18 implements Runnable {
		final Audioplayer_1594819843_eedf4af114 outer;
		final AudioItem item;

	    Audioplayer_1594819843_eedf4af114$18(final Audioplayer_1594819843_eedf4af114 outer, final AudioItem item) {
			this.outer = outer;
			this.item = item;
	    }

	    /*
	     * (non-Javadoc)
	     *
	     * @see java.lang.Runnable#run()
	     */
	    @Override
	    public final void run() {
			// Same result as the track-info path, but with every info field empty.
			outer.removeDialog(3);
			outer.dismissWaitingDialog();
			// Unlike the track-info path, this runs before trackLocation and the other fields are
			// assigned.
			outer.updateFileDownloadPath();// compute path for downloads

	        outer.trackTitle = item.title;
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackComment = "";
			outer.trackDescription = "";

	        outer.trackLocation = item.path;
			outer.refreshTrackInfo();
			outer.trackInfoReady = true;

			outer.showDialog(2);
	    }
	}

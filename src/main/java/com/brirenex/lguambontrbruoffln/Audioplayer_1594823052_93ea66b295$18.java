/*
 * Plays one audio item without track info: removes dialog 3, fills the player's title and path
 * from the item, blanks the other track fields, sets up the media player and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823052_93ea66b295$18 implements Runnable {
	final Audioplayer_1594823052_93ea66b295 outer;
	final AudioItem item;

	Audioplayer_1594823052_93ea66b295$18(final Audioplayer_1594823052_93ea66b295 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.prepareToPlay();
		// Here startPlayback runs before the track fields are filled and before
		// initializeMediaPlayer, unlike the order in the track-info callback.
		outer.startPlayback();
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackNotes = "";
		outer.trackUrl = item.path;
		outer.initializeMediaPlayer();
		outer.trackReady = true;
		outer.showDialog(2);
	}
}

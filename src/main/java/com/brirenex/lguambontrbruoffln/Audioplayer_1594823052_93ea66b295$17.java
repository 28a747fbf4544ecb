/*
 * Receives track info for one audio item and starts playing it: removes dialog 3, copies the
 * item's title and path onto the player, sets up the media player, starts playback and shows
 * dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594823052_93ea66b295$17 implements TrackInfoCallback {
	final Audioplayer_1594823052_93ea66b295 outer;
	final AudioItem item;

	Audioplayer_1594823052_93ea66b295$17(final Audioplayer_1594823052_93ea66b295 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.prepareToPlay();
		outer.trackTitle = item.title;

		// A null result still plays the track, with blank artist, album and genre rather than
		// values left from an earlier track.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackGenre = trackInfo.genre;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}

		outer.trackNotes = "";
		outer.trackUrl = item.path;
		// The media player is set up only after every track field is filled, and trackReady is set
		// before startPlayback runs.
		outer.initializeMediaPlayer();

		outer.trackReady = true;
		outer.startPlayback();
		outer.showDialog(2);
	}
}

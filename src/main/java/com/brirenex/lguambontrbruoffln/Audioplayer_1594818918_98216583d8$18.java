package com.brirenex.lguambontrbruoffln;

final 
	class Audioplayer_1594818918_98216583d8$18 implements Runnable {
		final Audioplayer_1594818918_98216583d8 owner;
		final AudioItem item;
		
		Audioplayer_1594818918_98216583d8$18(Audioplayer_1594818918_98216583d8 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public final void run() {
			
			// Remove the progress dialog.
			owner.removeDialog(3);
			
			Audioplayer_1594818918_98216583d8.resetShownTexts(owner);
			// Unlike the track-info callback, dropTrackInfoDialog runs here before the track fields and
			// startPlaying are set. Every URL, including homeUrl, is empty.
			Audioplayer_1594818918_98216583d8.dropTrackInfoDialog(owner);

			// Use these settings to play the Track when track information is not available.
			owner.trackTitle = item.title;
			owner.streamUrl = "";
			owner.showName = "";
			owner.imageUrl = "";
			owner.homeUrl = "";
			owner.trackNumber = item.trackNumber;
			Audioplayer_1594818918_98216583d8.updateShownTexts(owner);

			owner.startPlaying = true;
			owner.showDialog(2);
		}
	}

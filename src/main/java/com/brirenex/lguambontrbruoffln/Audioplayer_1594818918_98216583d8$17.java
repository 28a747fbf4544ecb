/*
 * Copies track info for one AudioItem into the owner's fields, refreshes the shown texts and then
 * shows dialog 2 with startPlaying set.
 */
package com.brirenex.lguambontrbruoffln;

final 
	class Audioplayer_1594818918_98216583d8$17 implements TrackInfoCallback {
		final Audioplayer_1594818918_98216583d8 owner;
		final AudioItem item;
		
		Audioplayer_1594818918_98216583d8$17(Audioplayer_1594818918_98216583d8 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public final void onTrackInfo(TrackInfo trackinfo) {
			
			// Remove the progress dialog.
			owner.removeDialog(3);
			
			Audioplayer_1594818918_98216583d8.resetShownTexts(owner);

			owner.trackTitle = item.title;

			// Use the Track info, if there is any.
			if (trackinfo != null) {
				owner.streamUrl = trackinfo.artist;

				owner.showName = trackinfo.album;

				owner.imageUrl = trackinfo.genre;
			}
			else {
				// With no track info, the three fields are set to empty strings rather than left
				// as they were.
				owner.streamUrl = "";

				owner.showName = "";

				owner.imageUrl = "";
			}

			owner.homeUrl = "";

			owner.trackNumber = item.trackNumber;

			Audioplayer_1594818918_98216583d8.updateShownTexts(owner);

			owner.startPlaying = true;

			// dropTrackInfoDialog runs only after every field and startPlaying are set, unlike the
			// fallback Runnable, which drops it before.
			Audioplayer_1594818918_98216583d8.dropTrackInfoDialog(owner);
			
			owner.showDialog(2);
		}
	}

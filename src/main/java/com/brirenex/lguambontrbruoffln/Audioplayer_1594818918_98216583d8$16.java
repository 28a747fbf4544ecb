package com.brirenex.lguambontrbruoffln;

/** Receives track info and messages for a single AudioItem. */
final 
	class Audioplayer_1594818918_98216583d8$16 implements Downloader.DownloadListener {
		final Audioplayer_1594818918_98216583d8 owner;
		final AudioItem item;
		
		Audioplayer_1594818918_98216583d8$16(Audioplayer_1594818918_98216583d8 owner, final AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public final void onDownloaded(final TrackInfo2 trackInfo) {
			Audioplayer_1594818918_98216583d8.handleDownloadedTrackInfo(owner, item, trackInfo);
		}

		/**
		 * Only progress codes -3 and -1 replace lastErrorMessage, so an earlier message survives
		 * any later progress with another code, including 0.
		 */
		@Override
		public final void onError(final String message, int code) {
			// Keep the message for the codes -3 and -1.
			if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
				owner.lastErrorMessage = message;
		}
	}

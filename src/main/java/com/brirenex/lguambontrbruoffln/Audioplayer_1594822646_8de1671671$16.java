/*
 * Download listener tied to one AudioItem: it passes downloaded track info to
 * Audioplayer_1594822646_8de1671671 and records some error messages in its trackInfoError.
 */
package com.brirenex.lguambontrbruoffln;


final class Audioplayer_1594822646_8de1671671$16
	implements Downloader.DownloadListener
{
	final AudioItem item;
	final Audioplayer_1594822646_8de1671671 outer;
	
	Audioplayer_1594822646_8de1671671$16(Audioplayer_1594822646_8de1671671 audioplayer1, AudioItem audioitem)
	{
		outer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void onDownloaded(TrackInfo2 trackinfo2)
	{
		Audioplayer_1594822646_8de1671671.handleDownloadedTrackInfo(outer, item, trackinfo2);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only these two codes store the message; other codes leave trackInfoError unchanged.
		if(code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER)
			outer.trackInfoError = message;
	}
}

/*
 * Download listener bound to one owner and AudioItem: a successful download passes that item and
 * the TrackInfo2 to the owner's static handler.
 */
package com.brirenex.lguambontrbruoffln;

final class TrackListener implements Downloader.DownloadListener
{
	final Audioplayer_1594822850_2908f63497 owner;
	final AudioItem item;
	
	TrackListener(final Audioplayer_1594822850_2908f63497 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onDownloaded(final TrackInfo2 trackInfo2)
	{
		Audioplayer_1594822850_2908f63497.handleDownloadedTrackInfo(this.owner, this.item, trackInfo2);
	}

	/**
	 * Codes other than ERROR_NOTHING and ERROR_TRANSFER leave failedArtist unchanged.
	 */
	@Override
	public final void onError(final String artist, final int errorCode)
	{
		// Remember the name the lookup failed for on these error codes
		if (errorCode == Downloader.ERROR_NOTHING || errorCode == Downloader.ERROR_TRANSFER)
		{
			this.owner.failedArtist = artist;
		}
	}
}

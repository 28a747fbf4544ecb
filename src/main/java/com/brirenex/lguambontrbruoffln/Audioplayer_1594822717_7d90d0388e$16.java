/*
 * A download listener tied to one owner and one item. On success it passes the downloaded track to
 * the owner's readTrackData with that item; on error it may record the failed URL.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594822717_7d90d0388e$16 implements Downloader.DownloadListener
{
	final Audioplayer_1594822717_7d90d0388e owner;
	final /* synthetic */ AudioItem   item;
	
	Audioplayer_1594822717_7d90d0388e$16(final Audioplayer_1594822717_7d90d0388e instance, final AudioItem audioItem)
	{
		super();
		
		this.owner = instance;
		this.item  = audioItem;
	}
	
	@Override
	public final void onDownloaded(final TrackInfo2 trackToDownload)
	{
		this.owner.readTrackData(item, trackToDownload);
	}
	
	@Override
	public final void onError(final String downloadUrl, final int code)
	{
		// Only these two error codes update lastDownloadUrl; any other code leaves the previous
		// value in place.
		if (code == Downloader.ERROR_NOTHING || code == Downloader.ERROR_TRANSFER) this.owner.lastDownloadUrl = downloadUrl;
	}

}

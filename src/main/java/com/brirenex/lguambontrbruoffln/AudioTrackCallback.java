/*
 * Receives the outcome of one AudioItem's download and reports it to the owning player: a
 * downloaded TrackInfo2 is passed on together with that item, while only two error codes set the
 * owner's statusMessage.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioTrackCallback implements Downloader.DownloadListener
{
	final AudioItem item;
	final Audioplayer_1594823235_ba25ba5b30 owner;

	AudioTrackCallback(Audioplayer_1594823235_ba25ba5b30 paramAudioplayer, AudioItem paramAudioItem)
	{
		this.owner = paramAudioplayer;
		this.item = paramAudioItem;
	}

	@Override
	public final void onError(String message, int code)
	{
		// Error codes other than these two are ignored, so the owner's previous statusMessage
		// stays in place.
		if ((code == Downloader.ERROR_NOTHING) || (code == Downloader.ERROR_TRANSFER))
			this.owner.statusMessage = message;
	}

	@Override
	public final void onDownloaded(TrackInfo2 paramTrackInfo)
	{
		this.owner.onTrackInfoDownloaded(this.item, paramTrackInfo);
	}
}

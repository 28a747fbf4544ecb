/*
 * Relays download results for one audio item to the player activity: a finished track goes to
 * onTrackDownloaded along with that item.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerDownloadListener implements Downloader.DownloadListener 
{
	private final AudioItem audioItem;
	final AudioplayerActivity activity;
	
	
	AudioplayerDownloadListener(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
	{
		activity = audioplayerActivity;
		audioItem = audioitem;
	}
	
	@Override
	public final void onDownloaded(TrackInfo2 trackinfo2)
	{
		activity.onTrackDownloaded(audioItem, trackinfo2);
	}

	@Override
	public final void onError(String message, int severity)
	{
		// Only severities -3 and -1 set downloadMessage; any other severity is ignored.
		if (severity == -3 || severity == -1)
		{
			activity.downloadMessage = message;
		}
	}
	
}

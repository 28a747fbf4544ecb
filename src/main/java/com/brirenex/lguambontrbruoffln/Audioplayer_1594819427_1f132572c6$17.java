/*
 * Track-info callback for one AudioItem that closes dialog 3, refills the activity's info fields
 * from the item and the returned track info, and then opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819427_1f132572c6$17
	implements TrackInfoCallback
{

	final Audioplayer_1594819427_1f132572c6 activity;
	final AudioItem item;

	Audioplayer_1594819427_1f132572c6$17(Audioplayer_1594819427_1f132572c6 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Audioplayer_1594819427_1f132572c6.resetShownTexts(activity);
		activity.infoTitle = item.title;
		// A null result still opens dialog 2, with artist, album and genre left blank and only
		// title and path filled.
		if (trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoGenre = trackinfo.genre;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1594819427_1f132572c6.updateShownTexts(activity);
		// Set before dropTrackInfoDialog and showDialog(2) run.
		activity.infoLoaded = true;
		Audioplayer_1594819427_1f132572c6.dropTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}

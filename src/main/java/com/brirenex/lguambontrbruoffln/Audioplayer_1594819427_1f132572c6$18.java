/*
 * Fallback that opens dialog 2 for one AudioItem without track info, filling only title and path
 * and blanking the rest. Unlike the TrackInfoCallback version, it drops the track-info dialog
 * before filling the fields.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819427_1f132572c6$18
	implements Runnable
{

	final Audioplayer_1594819427_1f132572c6 activity;
	final AudioItem item;

	Audioplayer_1594819427_1f132572c6$18(Audioplayer_1594819427_1f132572c6 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1594819427_1f132572c6.resetShownTexts(activity);
		Audioplayer_1594819427_1f132572c6.dropTrackInfoDialog(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoPath = item.path;
		Audioplayer_1594819427_1f132572c6.updateShownTexts(activity);
		activity.infoLoaded = true;
		activity.showDialog(2);
	}
}

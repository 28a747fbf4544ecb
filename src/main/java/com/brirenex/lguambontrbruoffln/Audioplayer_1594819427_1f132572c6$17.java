package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819427_1f132572c6$17
	implements TrackInfoCallback
{

	final Audioplayer_1594819427_1f132572c6 this$0;
	final AudioItem val$item;

	Audioplayer_1594819427_1f132572c6$17(Audioplayer_1594819427_1f132572c6 activity, AudioItem item)
	{
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1594819427_1f132572c6.resetShownTexts(this$0);
		this$0.infoTitle = val$item.title;
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = val$item.path;
		Audioplayer_1594819427_1f132572c6.updateShownTexts(this$0);
		// Set before dropTrackInfoDialog and showDialog(2) run.
		this$0.infoLoaded = true;
		Audioplayer_1594819427_1f132572c6.dropTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}

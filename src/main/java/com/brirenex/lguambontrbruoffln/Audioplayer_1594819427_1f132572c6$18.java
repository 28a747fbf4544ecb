package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819427_1f132572c6$18
	implements Runnable
{

	final Audioplayer_1594819427_1f132572c6 this$0;
	final AudioItem val$item;

	Audioplayer_1594819427_1f132572c6$18(Audioplayer_1594819427_1f132572c6 activity, AudioItem item)
	{
		this$0 = activity;
		val$item = item;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1594819427_1f132572c6.resetShownTexts(this$0);
		Audioplayer_1594819427_1f132572c6.dropTrackInfoDialog(this$0);
		this$0.infoTitle = val$item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = val$item.path;
		Audioplayer_1594819427_1f132572c6.updateShownTexts(this$0);
		this$0.infoLoaded = true;
		this$0.showDialog(2);
	}
}

/*
 * Runnable that fills the owner's track-info fields from one AudioItem and opens dialog 2. After
 * clearing the old texts and dialogs, it sets the title and the item path, blanks the other
 * fields, refreshes the texts and marks the info ready.
 */
package com.brirenex.lguambontrbruoffln;

final class ShowTrackInfoTask implements Runnable
{
	final AudioItem item;
	final Audioplayer_1594822850_2908f63497 owner;
	
	ShowTrackInfoTask(final Audioplayer_1594822850_2908f63497 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1594822850_2908f63497.resetShownTexts(owner);
		Audioplayer_1594822850_2908f63497.dropTrackInfoDialog(owner);
		owner.trackTitle = this.item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackSummary = "";
		owner.trackDetails = "";
		owner.trackImage = this.item.path;
		Audioplayer_1594822850_2908f63497.updateShownTexts(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}

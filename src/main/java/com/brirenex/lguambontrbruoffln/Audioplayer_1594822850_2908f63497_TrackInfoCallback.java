/*
 * Fills the track fields of Audioplayer_1594822850_2908f63497 when a track lookup finishes. It
 * closes dialog 3, resets the shown texts and refills all six fields in the order trackInfoTexts
 * reads them. It then updates the shown texts, marks them ready and opens dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Fills the owner's track fields from the lookup and shows dialog 2. A null result leaves artist,
 * album and summary empty.
 */
final class Audioplayer_1594822850_2908f63497_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1594822850_2908f63497 owner;
	final AudioItem item;
	
	Audioplayer_1594822850_2908f63497_TrackInfoCallback(final Audioplayer_1594822850_2908f63497 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo topTrackInfo)
	{
		// Dialog 3 is closed before anything is shown, so it never stays open under dialog 2.
		this.owner.removeDialog(3);
		Audioplayer_1594822850_2908f63497.resetShownTexts(this.owner);
		this.owner.trackTitle = this.item.title;
		
		if(topTrackInfo != null)
		{
			this.owner.trackArtist = topTrackInfo.artist;
			this.owner.trackAlbum = topTrackInfo.album;
			// The genre goes into trackSummary, the fourth text that trackInfoTexts returns.
			this.owner.trackSummary = topTrackInfo.genre;
		}
		else
		{
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackSummary = "";
		}
		
		// trackDetails is always cleared, so it never keeps text from an earlier track.
		this.owner.trackDetails = "";
		// The image slot holds the item's path, not anything from the lookup.
		this.owner.trackImage = this.item.path;
		Audioplayer_1594822850_2908f63497.updateShownTexts(this.owner);
		// Set only after every field is filled and before dialog 2 is shown.
		this.owner.trackInfoReady = true;
		Audioplayer_1594822850_2908f63497.dropTrackInfoDialog(this.owner);
		this.owner.showDialog(2);
	}
}

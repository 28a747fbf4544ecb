/*
 * Track info callback for one AudioItem that fills the player's track fields, refreshes the shown
 * texts and replaces dialog 3 with dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594822646_8de1671671$17
	implements TrackInfoCallback
{
	final AudioItem item;
	final Audioplayer_1594822646_8de1671671 outer;

	Audioplayer_1594822646_8de1671671$17(Audioplayer_1594822646_8de1671671 audioplayer1, AudioItem audioitem)
	{
		outer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		
		outer.removeDialog(3);
		Audioplayer_1594822646_8de1671671.resetShownTexts(outer);
		outer.trackTitle = item.title;
		// A null result blanks artist, album and genre so no values remain from an earlier track;
		// title and path always come from the item.
		if(trackinfo != null)
		{
			outer.trackArtist = trackinfo.artist;
			outer.trackAlbum = trackinfo.album;
			outer.trackGenre = trackinfo.genre;
		} 
		else
		{
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackGenre = "";
		}
		outer.trackComment = "";
		outer.trackPath = item.path;
		// Runs only after every field is set. trackInfoLoaded is set just before dialog 2 is
		// shown.
		Audioplayer_1594822646_8de1671671.updateShownTexts(outer);
		outer.trackInfoLoaded = true;
		Audioplayer_1594822646_8de1671671.dropTrackInfoDialog(outer);
		outer.showDialog(2);		
	}
}

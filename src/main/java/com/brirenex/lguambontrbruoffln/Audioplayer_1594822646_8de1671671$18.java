/*
 * Runnable that fills the player's track fields from the AudioItem alone, blanking artist, album,
 * genre and comment, then refreshes the shown texts and shows dialog 2. Unlike the callback
 * version, it drops the track info dialog before setting fields.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594822646_8de1671671$18
	implements Runnable
{
	final AudioItem item;
	final Audioplayer_1594822646_8de1671671 outer;
	
	Audioplayer_1594822646_8de1671671$18(Audioplayer_1594822646_8de1671671 audioplayer1, AudioItem audioitem)
	{
		outer = audioplayer1;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1594822646_8de1671671.resetShownTexts(outer);
		Audioplayer_1594822646_8de1671671.dropTrackInfoDialog(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackGenre = "";
		outer.trackComment = "";
		outer.trackPath = item.path;
		Audioplayer_1594822646_8de1671671.updateShownTexts(outer);
		outer.trackInfoLoaded = true;
		outer.showDialog(2);		
	}
}

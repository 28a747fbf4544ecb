/*
 * A track-info callback that removes dialog 3, fills the owner's dialog fields from the item and
 * the returned info, and then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594822717_7d90d0388e$17 implements TrackInfoCallback {
	final Audioplayer_1594822717_7d90d0388e owner;
	final /* synthetic */ AudioItem item;
	
	Audioplayer_1594822717_7d90d0388e$17(Audioplayer_1594822717_7d90d0388e instance, AudioItem audioItem) {
		owner = instance;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		
		owner.cstatusOnShow();
		owner.dlg_title = item.title;
		// A null result still shows the dialog, with artist, album and genre set to empty strings;
		// the title and description come from the item either way.
		if (trackInfo!=null) 
		{
			owner.dlg_artist = trackInfo.artist;
			owner.dlg_album = trackInfo.album;
			owner.dlg_genre = trackInfo.genre;
		} else 
		{
			owner.dlg_artist = "";
			owner.dlg_album = "";
			owner.dlg_genre = "";
		}
		owner.dlg_info = "";
		owner.dlg_description = item.description;  
		owner.dialogMsgsInit();
		owner.dlg_msgs_show = true;
		owner.cstatusPause();
		owner.showDialog(2); 
	}
}

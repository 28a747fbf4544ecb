/*
 * A runnable that removes dialog 3 and shows dialog 2 with only the item's title and description,
 * the other fields left empty.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594822717_7d90d0388e$18 implements Runnable
{
	final Audioplayer_1594822717_7d90d0388e owner;
	final /* synthetic */ AudioItem item;
	
	Audioplayer_1594822717_7d90d0388e$18(Audioplayer_1594822717_7d90d0388e instance, AudioItem audioItem)
	{
		owner = instance;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		
		owner.cstatusOnShow();
		owner.cstatusPause();
		owner.dlg_title = item.title;
		owner.dlg_artist = "";
		owner.dlg_album = "";
		owner.dlg_genre = "";
		owner.dlg_info = "";
		owner.dlg_description = item.description;
		owner.dialogMsgsInit();
		owner.dlg_msgs_show = true;
		owner.showDialog(2); 
	}
}

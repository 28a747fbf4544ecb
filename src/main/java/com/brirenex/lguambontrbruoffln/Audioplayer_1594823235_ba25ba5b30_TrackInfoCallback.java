/*
 * When track info arrives for one item, this callback copies the item's title and path and the
 * info's artist, album and year into the owner's info fields. It first removes dialog 3 and clears
 * the owner's pending request. Then it calls updateTrackInfo, sets infoChanged, refreshes the info
 * dialog and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Fills the owner's info fields for one item, then shows dialog 2.
 */
final class Audioplayer_1594823235_ba25ba5b30_TrackInfoCallback implements TrackInfoCallback
{
	/**
	 * The item whose title and path go into the fields; title and path come from the item even
	 * when track info is null.
	 */
	final AudioItem item;
	final Audioplayer_1594823235_ba25ba5b30 owner;

	Audioplayer_1594823235_ba25ba5b30_TrackInfoCallback(Audioplayer_1594823235_ba25ba5b30 paramAudioplayer, AudioItem paramAudioItem)
	{
		this.owner = paramAudioplayer;
		this.item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo paramTrackInfo)
	{
		this.owner.removeDialog(3);
		this.owner.clearPendingRequest();
		this.owner.infoTitle = this.item.title;
		// Without track info, the fields get empty strings rather than null.
		if (paramTrackInfo != null)
		{
			this.owner.infoArtist = paramTrackInfo.artist;
			this.owner.infoAlbum = paramTrackInfo.album;
			this.owner.infoYear = paramTrackInfo.year;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoYear = "";
		}
		// The comment field is always cleared, whether or not track info arrived.
		this.owner.infoComment = "";
		this.owner.infoPath = this.item.path;
		// All info fields are assigned before updateTrackInfo and showDialog, which rely on them.
		this.owner.updateTrackInfo();
		// The flag is set after updateTrackInfo and before refreshInfoDialog and showDialog.
		this.owner.infoChanged = true;
		this.owner.refreshInfoDialog();
		this.owner.showDialog(2);
	}
}

/*
 * Runnable for an item with no looked-up info: it removes dialog 3, resets the shown texts and
 * drops the track info dialog, then fills the info fields from the item and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class AudioplayerActivity$18 implements Runnable {
	AudioplayerActivity$18(AudioplayerActivity activity, 
            AudioItem item) {
        owner = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
        AudioplayerActivity.resetShownTexts(owner);
        AudioplayerActivity.dropTrackInfoDialog(owner);
        owner.infoTitle = item.title;
        // Only the title and location are known here, so the other fields are empty strings, as in
        // the null case of the info callback.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoExtra = "";
        owner.infoLocation = item.location;
        AudioplayerActivity.updateShownTexts(owner);
        owner.showTrackInfo = true;
        owner.showDialog(2);
	}
	
	final AudioplayerActivity owner;
    final AudioItem item;
}

/*
 * Performs the same steps as the TrackInfoCallback in Audioplayer_1594820604_9fbcfb3869$17 when
 * that callback gets a null TrackInfo. The one difference is that dropTrackInfoDialog runs before
 * the fields are set rather than after.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Shows the track info dialog without any details from the track info lookup.
 */
final class Audioplayer_1594820604_9fbcfb3869$18 implements Runnable {
    //------------------------------------------------------
    // PRIVATE FIELDS
    //------------------------------------------------------

    private final Audioplayer_1594820604_9fbcfb3869 activity;
    private final AudioItem item;

    Audioplayer_1594820604_9fbcfb3869$18(Audioplayer_1594820604_9fbcfb3869 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audioplayer_1594820604_9fbcfb3869.resetShownTexts(this.activity);
		Audioplayer_1594820604_9fbcfb3869.dropTrackInfoDialog(this.activity);
		// Title and path still come from the item, so dialog 2 shows those two values while the
		// other fields stay empty.
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
		this.activity.trackGenre = "";
		this.activity.trackPath = this.item.path;
		Audioplayer_1594820604_9fbcfb3869.updateShownTexts(this.activity);
		this.activity.trackInfoLoaded = true;
		this.activity.showDialog(2);
	}
}

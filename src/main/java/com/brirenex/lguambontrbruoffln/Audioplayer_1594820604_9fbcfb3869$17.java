/*
 * Fills the activity's track fields from the AudioItem and the looked-up TrackInfo, then swaps
 * dialog 3 for dialog 2. A null TrackInfo leaves artist, album and year empty, and genre is always
 * cleared.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820604_9fbcfb3869$17 implements TrackInfoCallback {
//------------------------------------------------------
//PRIVATE FIELDS
//------------------------------------------------------

private final Audioplayer_1594820604_9fbcfb3869 activity;
private final AudioItem item;

//------------------------------------------------------
//METHODS
//------------------------------------------------------

Audioplayer_1594820604_9fbcfb3869$17(Audioplayer_1594820604_9fbcfb3869 activity, AudioItem item) {
this.activity = activity;
this.item = item;
}

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
	this.activity.removeDialog(3);
	// The texts are reset before any field changes and updated only once all fields are set, so
	// they are refreshed once with the complete set of values.
	Audioplayer_1594820604_9fbcfb3869.resetShownTexts(this.activity);
	this.activity.trackTitle = this.item.title;
	if (trackInfo == null) {
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
	} else {
		this.activity.trackArtist = trackInfo.artist;
		this.activity.trackAlbum = trackInfo.album;
		this.activity.trackYear = trackInfo.year;
	}
	this.activity.trackGenre = "";
	this.activity.trackPath = this.item.path;
	Audioplayer_1594820604_9fbcfb3869.updateShownTexts(this.activity);
	this.activity.trackInfoLoaded = true;
	Audioplayer_1594820604_9fbcfb3869.dropTrackInfoDialog(this.activity);
	this.activity.showDialog(2);
}
}

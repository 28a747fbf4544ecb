/*
 * Track-info callback tied to one player and AudioItem. It closes dialog 3, resets the shown
 * texts, and takes the title from the item and the artist, album and genre from the result. It
 * puts the item's path into trackDuration, refreshes the texts, marks the info as loaded, drops
 * the track info dialog and shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818737_84133ac1bf$17 implements TrackInfoCallback {
    final Audioplayer_1594818737_84133ac1bf owner;
    final AudioItem item;


    Audioplayer_1594818737_84133ac1bf$17(Audioplayer_1594818737_84133ac1bf audioplayer_1594818737_84133ac1bf, AudioItem audioItem) {
        owner = audioplayer_1594818737_84133ac1bf;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1594818737_84133ac1bf.resetShownTexts(owner);
        owner.trackTitle = item.title;
        // A null result still sets all three fields, to empty strings, so no value from an earlier
        // track remains.
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackExtra = "";
        owner.trackDuration = item.path;
        Audioplayer_1594818737_84133ac1bf.updateShownTexts(owner);
        owner.infoLoaded = true;
        Audioplayer_1594818737_84133ac1bf.dropTrackInfoDialog(owner);
        owner.showDialog(2);
    }

}

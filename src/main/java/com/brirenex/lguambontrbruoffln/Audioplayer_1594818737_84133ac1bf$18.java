package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594818737_84133ac1bf$18 implements Runnable {
    final Audioplayer_1594818737_84133ac1bf owner;
    final AudioItem item;


    Audioplayer_1594818737_84133ac1bf$18(Audioplayer_1594818737_84133ac1bf audioplayer_1594818737_84133ac1bf, AudioItem audioItem) {
        owner = audioplayer_1594818737_84133ac1bf;
        item = audioItem;
    }

    /**
     * Fills the same fields as a null lookup result. Unlike the TrackInfoCallback, dropTrackInfoDialog
     * runs before the fields and infoLoaded are set.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1594818737_84133ac1bf.resetShownTexts(owner);
        Audioplayer_1594818737_84133ac1bf.dropTrackInfoDialog(owner);
        owner.trackTitle = item.title;
        // Empty strings keep these fields non-null.
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackExtra = "";
        owner.trackDuration = item.path;
        Audioplayer_1594818737_84133ac1bf.updateShownTexts(owner);
        owner.infoLoaded = true;
        owner.showDialog(2);
    }

}

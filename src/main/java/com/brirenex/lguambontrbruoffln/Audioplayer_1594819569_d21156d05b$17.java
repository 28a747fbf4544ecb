package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819569_d21156d05b$17 implements TrackInfoCallback {
    final Audioplayer_1594819569_d21156d05b this$0;
    final AudioItem val$item;

    Audioplayer_1594819569_d21156d05b$17(Audioplayer_1594819569_d21156d05b outer, AudioItem item) {
        this.this$0 = outer;
        val$item = item;
    }

    /**
     * Results with no track info still show dialog 2, with empty artist, album and genre instead
     * of null.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        this$0.removeDialog(3);
        Audioplayer_1594819569_d21156d05b.resetShownTexts(this$0);
        this$0.trackTitle = val$item.title;
        if (trackinfo != null) {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1594819569_d21156d05b.updateShownTexts(this$0);
        // The flag is set after every field is filled, so dropTrackInfoDialog and dialog 2 see a complete
        // set of values.
        this$0.trackInfoReady = true;
        Audioplayer_1594819569_d21156d05b.dropTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }
}

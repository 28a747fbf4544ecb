package com.brirenex.lguambontrbruoffln;

/**
 * Fallback used when no track info is available. It fills only the title and description from the
 * item.
 */
final class Audioplayer_1594819569_d21156d05b$18 implements Runnable {
    final Audioplayer_1594819569_d21156d05b this$0;
    final AudioItem val$item;

    Audioplayer_1594819569_d21156d05b$18(Audioplayer_1594819569_d21156d05b outer, AudioItem item) {
        this.this$0 = outer;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1594819569_d21156d05b.resetShownTexts(this$0);
        // Unlike the TrackInfoCallback path, dropTrackInfoDialog runs here before the fields and
        // trackInfoReady are set.
        Audioplayer_1594819569_d21156d05b.dropTrackInfoDialog(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        Audioplayer_1594819569_d21156d05b.updateShownTexts(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}

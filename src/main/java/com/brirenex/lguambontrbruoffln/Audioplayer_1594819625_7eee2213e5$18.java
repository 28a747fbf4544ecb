package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$18 implements Runnable {
    final Audioplayer_1594819625_7eee2213e5 this$0;
    final AudioItem val$a;

    Audioplayer_1594819625_7eee2213e5$18(Audioplayer_1594819625_7eee2213e5 this$0,
            AudioItem audioitem) {

        this.this$0 = this$0;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLoading();
        // This path shows only the item's title and url, with every other field blanked, the same
        // as a null result in the callback.
        this$0.clearTrackInfoDialog();
        this$0.title = val$a.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.year = "";
        this$0.comment = "";
        this$0.url = val$a.path;
        this$0.updateTrackInfoViews();
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}

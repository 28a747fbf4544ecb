package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$17 implements TrackInfoCallback {
    final Audioplayer_1594819625_7eee2213e5 this$0;
    final AudioItem val$a;

    Audioplayer_1594819625_7eee2213e5$17(Audioplayer_1594819625_7eee2213e5 this$0,
            AudioItem audioitem) {

        this.this$0 = this$0;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLoading();
        this$0.title = val$a.title;
        // Without track info, artist, album and year are blanked so values from a previous item
        // are not shown. Comment is always cleared.
        if (trackinfo != null) {
            this$0.artist = trackinfo.artist;
            this$0.album = trackinfo.album;
            this$0.year = trackinfo.year;
            this$0.comment = "";
        } else {
            this$0.artist = "";
            this$0.album = "";
            this$0.year = "";
            this$0.comment = "";
        }
        this$0.url = val$a.path;
        this$0.updateTrackInfoViews();
        // Set only after the views are updated. The dialog is cleared before being shown again.
        this$0.trackInfoLoaded = true;
        this$0.clearTrackInfoDialog();
        this$0.showDialog(2);
    }
}

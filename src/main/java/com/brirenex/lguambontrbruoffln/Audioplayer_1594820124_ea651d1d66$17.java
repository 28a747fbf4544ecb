package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820124_ea651d1d66$17 implements TrackInfoCallback {
    final Audioplayer_1594820124_ea651d1d66 this$0;

    Audioplayer_1594820124_ea651d1d66$17(Audioplayer_1594820124_ea651d1d66 activity, AudioItem audioitem) {
        this$0 = activity;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Closes dialog 3, then fills the edit fields before dialog 2 opens.
        this$0.removeDialog(3);
        Audioplayer_1594820124_ea651d1d66.resetShownTexts(this$0);
        this$0.editTitle = val$a.title;
        if (trackinfo != null) {
            this$0.editArtist = trackinfo.artist;
            this$0.editAlbum = trackinfo.album;
            this$0.editYear = trackinfo.year;
        } else {
            this$0.editArtist = "";
            this$0.editAlbum = "";
            this$0.editYear = "";
        }
        this$0.editComment = "";
        this$0.editFileName = val$a.path;
        Audioplayer_1594820124_ea651d1d66.updateShownTexts(this$0);
        // editingTrackInfo is set before showDialog so the dialog sees the editing state.
        this$0.editingTrackInfo = true;
        Audioplayer_1594820124_ea651d1d66.dropTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }

    final AudioItem val$a;
}

package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820124_ea651d1d66$18 implements Runnable {
    final Audioplayer_1594820124_ea651d1d66 this$0;

    Audioplayer_1594820124_ea651d1d66$18(Audioplayer_1594820124_ea651d1d66 activity, AudioItem audioitem) {
        this$0 = activity;
        val$a = audioitem;
    }

    /**
     * Fallback used when no track info is available. Only the title and file name come from the
     * item; every other edit field is blank.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1594820124_ea651d1d66.resetShownTexts(this$0);
        Audioplayer_1594820124_ea651d1d66.dropTrackInfoDialog(this$0);
        this$0.editTitle = val$a.title;
        this$0.editArtist = "";
        this$0.editAlbum = "";
        this$0.editYear = "";
        this$0.editComment = "";
        this$0.editFileName = val$a.path;
        Audioplayer_1594820124_ea651d1d66.updateShownTexts(this$0);
        // editingTrackInfo is set before showDialog(2), as in the track-info callback.
        this$0.editingTrackInfo = true;
        this$0.showDialog(2);
    }

    final AudioItem val$a;
}

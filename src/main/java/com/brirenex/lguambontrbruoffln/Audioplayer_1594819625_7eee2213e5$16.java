package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819625_7eee2213e5$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819625_7eee2213e5 this$0;
    final AudioItem val$a;

    Audioplayer_1594819625_7eee2213e5$16(Audioplayer_1594819625_7eee2213e5 this$0,
            AudioItem audioitem) {

        this.this$0 = this$0;
        val$a = audioitem;
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackinfo2) {
        this$0.handleFetchedTrackInfo(val$a, trackinfo2);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -1 and -3 store the message. Any other code is ignored and leaves
        // errorMessage unchanged.
        switch (i) {
            case Downloader.ERROR_TRANSFER: 
            case Downloader.ERROR_NOTHING: 
                this$0.errorMessage = s;
                break;
        }
    }
}

/*
 * Listener for a download: a finished download hands the audio item and the received TrackInfo2 to
 * the owner's downloadAndOpen, while an error only records the failing filename.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819743_b356606947$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819743_b356606947 owner;
    final AudioItem audioItem;

    Audioplayer_1594819743_b356606947$16(Audioplayer_1594819743_b356606947 paramAudioplayer_1594819743_b356606947, AudioItem paramAudioItem) {
        this.owner = paramAudioplayer_1594819743_b356606947;
        this.audioItem = paramAudioItem;
    }

    @Override
    public final void onError(String filename, int errorVal) {
        // Only ERROR_NOTHING and ERROR_TRANSFER store the filename in lastErrorFilename; any other
        // code is ignored and the previous value stays.
        if ((errorVal == Downloader.ERROR_NOTHING) || (errorVal == Downloader.ERROR_TRANSFER)) {
            this.owner.lastErrorFilename = filename;
        }
    }

    @Override
    public final void onDownloaded(TrackInfo2 trackInfo) {
        this.owner.downloadAndOpen(this.audioItem, trackInfo);
    }
}

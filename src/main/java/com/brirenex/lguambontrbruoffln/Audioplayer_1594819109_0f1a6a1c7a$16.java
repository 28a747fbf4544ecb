/*
 * Passes the result of a download back to the player. A finished download hands its track info,
 * with the item the download was started for, to the player's static handleTrackInfo, and an error
 * may record the URL.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594819109_0f1a6a1c7a$16 implements Downloader.DownloadListener {
    final Audioplayer_1594819109_0f1a6a1c7a player;

    final AudioItem item;

    Audioplayer_1594819109_0f1a6a1c7a$16(final Audioplayer_1594819109_0f1a6a1c7a player, final AudioItem item) { this.player = player; this.item = item; }

    @Override
    public final void onDownloaded(final TrackInfo2 trackInfo2) { Audioplayer_1594819109_0f1a6a1c7a.handleTrackInfo(player, item, trackInfo2); }

    @Override
    public final void onError(final String url, final int failureReason) { if ((failureReason == Downloader.ERROR_NOTHING) || (failureReason == Downloader.ERROR_TRANSFER)) { player.failedUrl = url; } }
}

package com.brirenex.lguambontrbruoffln;

/**
 * Receives the tags read for a track, or null when none could be read. Runs on the main thread.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}

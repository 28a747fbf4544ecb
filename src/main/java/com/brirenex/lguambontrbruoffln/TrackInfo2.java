/*
 * Holds only the File that Downloader wrote; DownloadListener.onDownloaded receives it.
 */
package com.brirenex.lguambontrbruoffln;

import java.io.File;

/**
 * A track's file that {@link Downloader} fetched into the cache directory, for its tags to be read.
 */
public class TrackInfo2 {
    public final File file;

    public TrackInfo2(File file) {
        this.file = file;
    }
}

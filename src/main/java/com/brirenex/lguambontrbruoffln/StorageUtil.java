/*
 * Checks shared storage through Environment's static state.
 */
package com.brirenex.lguambontrbruoffln;

import android.os.Environment;

/**
 * Whether the storage that holds the audio cache can be used.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** The shared storage is mounted and writable. */
    public static boolean isStorageReady() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

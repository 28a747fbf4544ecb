/*
 * Static helpers that read the current orientation and display size from the context's resources.
 */
package com.brirenex.lguambontrbruoffln;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts that {@link ColumnGridLayoutManager} bases its column count on.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean isLandscape(Context context) {
        // True only for the landscape constant, so an undefined orientation counts as not
        // landscape.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen's width in pixels when held upright: its shorter side. */
    public static int getPortraitWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the smaller side gives the same result whichever way the device is held:
        // 1080×1920 and 1920×1080 both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}

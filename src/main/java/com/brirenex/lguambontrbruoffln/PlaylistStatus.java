/*
 * The fourteen states a playlist service reports, from loading through expanding to saving, each
 * with its own error and cancel variants.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * The state of a playlist service. The constant names are stored in SharedPreferences, so they
 * are persistent data.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}

/*
 * Loads a saved cache index on the IntentService worker thread and answers with one local
 * broadcast per request. The outcome is chosen in order: a bad filename, a missing file, a read or
 * parse failure, a cancel, or success. Every reply carries all the request's extras back, so a
 * listener can match it to its filename. onDestroy and onHandleIntent share currentTask, so
 * stopping the service cancels a load in progress.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache file FILENAME into a new {@link AudioCacheMap}, registers it with
 * {@link AudioCacheService#registerCacheMap}, then replies LOADED, CANCELLED, FILE_NOT_FOUND or
 * ERROR with the request's extras.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * The same text as AudioplayerActivity.CACHE_PREFIX; the extra and broadcast names here are
     * built on it.
     */
    private static final String PREFIX = "com.example.lguambontrbruoffln.";

    /**
     * Volatile because onDestroy runs on the main thread while the load runs on the worker thread.
     */
    private volatile CancelableTask currentTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        // Read once, so a load that finishes at the same moment and clears the field cannot cause
        // a null dereference.
        CancelableTask task = currentTask;
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gets no reply at all.
        if (intent == null) {
            return;
        }
        String filename = intent.getStringExtra(PREFIX + "extra.FILENAME");
        String reply;
        if (filename == null || filename.isEmpty()) {
            reply = "ERROR";
        } else {
            // Uses the default capacity and sets no delete callback here.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            CancelableTask task = new CancelFlag();
            currentTask = task;
            try {
                map.load(this, filename, task);
                // load returns normally when cancelled, so this check keeps a partial map from
                // being registered.
                if (task.isCancelled()) {
                    reply = "CANCELLED";
                } else {
                    AudioCacheService.registerCacheMap(filename, map);
                    reply = "LOADED";
                }
            } catch (FileNotFoundException e) {
                reply = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
                reply = "ERROR";
            }
            // Cleared once the outcome is known, so a later onDestroy has no stale task to cancel.
            currentTask = null;
        }
        // The action is the prefix + 'AudioCacheLoader.broadcast.' + outcome, for example ending
        // in broadcast.LOADED, and it carries CATEGORY_DEFAULT for filters that list it.
        Intent i = new Intent(PREFIX + "AudioCacheLoader.broadcast." + reply);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}

/*
 * Marks one entry of an audio cache file as downloaded on the IntentService worker thread and
 * reports the result through local broadcasts. A SET_DOWNLOADED intent names the cache file, an
 * entry key and a path. onHandleIntent loads the file into a new AudioCacheMap, sets that entry's
 * path, downloaded flag and DOWNLOADED status, writes the map back, and broadcasts SAVED,
 * CANCELLED or ERROR with the request's extras. The load and the save each run under their own
 * CancelFlag held in currentTask, which onStartCommand cancels on the main thread when a CANCEL
 * arrives, before stopping the service. As in AudioCacheSaver, onStartCommand puts the service in
 * the foreground on Android O and later, and onHandleIntent takes it out again.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    /**
     * Uses the same notification id and channel id as AudioCacheSaver.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";

    private LocalBroadcastManager broadcastManager;

    private boolean isForeground = false;

    /**
     * Flag of the load or save in progress. It is written on the worker thread and read by
     * onStartCommand and onDestroy on the main thread. It is reset to null after a completed load,
     * after a successful save, and on the cancel and error exits of the load.
     */
    private CancelableTask currentTask = null;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelControls = new NotificationChannel(channelId, this.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channelControls.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channelControls.setShowBadge(false);
            channelControls.enableLights(false);
            channelControls.enableVibration(false);
            notificationManager.createNotificationChannel(channelControls);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels whichever phase, load or save, currently holds the flag, so that it can stop
        // early.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // every path leaves this block so the foreground state is always cleared below
        handling:
        if (intent != null) {
            final String action = intent.getAction();
            // Only SET_DOWNLOADED does work here. Any other action, and CANCEL, only reaches the
            // foreground cleanup below.
            if ("com.example.lguambontrbruoffln.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String audioCacheFilename = intent.getStringExtra("com.example.lguambontrbruoffln.extra.AUDIO_CACHE_FILENAME");
                // The filename, the key and the path must each be non-null and non-empty. For
                // example, a key of "" skips everything below and ends at the ERROR broadcast
                // after these checks.
                if (audioCacheFilename != null && audioCacheFilename.length() > 0) {
                    final String key = intent.getStringExtra("com.example.lguambontrbruoffln.extra.KEY");
                    if (key != null && key.length() > 0) {
                        final String path = intent.getStringExtra("com.example.lguambontrbruoffln.extra.PATH");
                        if (path != null && path.length() > 0) {

                            // The map is built fresh from the file rather than taken from
                            // AudioCacheService, so the change is applied to what the file holds.
                            AudioCacheMap acm = new AudioCacheMap();

                            CancelableTask loadTask = new CancelFlag();
                            // Published before load starts, so that a CANCEL arriving during the
                            // load sets this flag.
                            currentTask = loadTask;
                            try {
                                acm.load(this, audioCacheFilename, loadTask);
                                // onDestroy on the main thread may clear currentTask while load
                                // runs, hence the local reference.
                                if (loadTask.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                    // A cancelled load sends only CANCELLED; breaking out skips
                                    // the entry update, the save and the ERROR broadcast.
                                    currentTask = null;
                                    break handling;
                                }
                                currentTask = null;
                            } catch (FileNotFoundException ff) {
                                // silent err: the file does not exist and will be recreated
                            } catch (IOException ie) {
                                // Any other read failure ends the request with ERROR, and the file
                                // is not written.
                                ie.printStackTrace();
                                sendErrorBroadcast(intent);
                                currentTask = null;
                                break handling;
                            }

                            // Path, downloaded flag and status are all set on the same key. With
                            // no file present, they go into the empty map loaded above.
                            acm.setPath(key, path);
                            acm.setDownloaded(key, true);
                            acm.setStatus(key, CacheItem.Status.DOWNLOADED);

                            if (audioCacheFilename != null && audioCacheFilename.length() > 0) {
                                CancelableTask saveTask = new CancelFlag();
                                // A second, separate flag is used for the save, so a cancel during
                                // the load does not carry over to it.
                                currentTask = saveTask;
                                try {
                                    acm.save(this, audioCacheFilename, saveTask);

                                    // As in AudioCacheSaver, cancellation is read from the flag
                                    // after save returns, to choose between CANCELLED and SAVED.
                                    if (saveTask.isCancelled()) {
                                        sendCancelledBroadcast(intent);

                                    } else {
                                        currentTask = null;

                                        Intent i = new Intent();
                                        i.setAction("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.SAVED");
                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                        if (intent != null) {
                                            // The request's extras are copied so that receivers
                                            // can match the result to their request.
                                            i.putExtras(intent.getExtras());
                                        }
                                        broadcastManager.sendBroadcast(i);

                                    }

                                } catch (IOException ie) {
                                    ie.printStackTrace();

                                    sendErrorBroadcast(intent);
                                }
                                // Whatever the save outcome, this leaves the block, so the ERROR
                                // broadcast below is sent only for missing or empty extras.
                                break handling;
                            }
                        }
                    }
                }

                // Reached only when the filename, the key or the path was null or empty.
                sendErrorBroadcast(intent);

            } else if ("com.example.lguambontrbruoffln.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Foreground promotion and its notification are used only on Android O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification =
                        new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setContentTitle(getString(R.string.audio_notification_saving))
                                .setContentText("")
                                .setCategory(Notification.CATEGORY_SERVICE)
                                .setSmallIcon(R.drawable.ic_save_white_24dp)
                                .setShowWhen(false)
                                .build();
                isForeground = true;
                startForeground(notificationId, notification);
            }

            String action = intent.getAction();
            // CANCEL is handled here on the main thread because the worker may still be busy
            // loading or saving.
            if (action != null && action.equals("com.example.lguambontrbruoffln.AudioCacheUpdater.action.CANCEL")) {
                if (currentTask != null) {
                    currentTask.cancel();
                }
                stopForeground(true);
                isForeground = false;
                // stopSelf leads to onDestroy, which cancels currentTask again and clears it.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still queued for onHandleIntent by IntentService.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts CANCELLED with the request's extras, if there is a request.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent i = new Intent();
        i.setAction("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.CANCELLED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Broadcasts ERROR with the request's extras, if there is a request.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent i = new Intent();
        i.setAction("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            i.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(i);
    }

}

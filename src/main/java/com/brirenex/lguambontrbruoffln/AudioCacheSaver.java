/*
 * Saves an AudioCacheMap to a file on the IntentService worker thread and reports the outcome
 * through local broadcasts. Each queued intent names a file, and onHandleIntent saves the map that
 * AudioCacheService.getCacheMap returns for that name under a fresh CancelFlag. It then broadcasts
 * CANCELLED, SAVED or ERROR, copying the request's extras into the broadcast. onStartCommand runs
 * on the main thread before the intent is queued: on Android O and later it puts the service in
 * the foreground with a saving notification, and a CANCEL action sets the current task's flag and
 * stops the service. currentTask and isForeground are shared between those two threads, and
 * onDestroy also cancels the task.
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

import java.io.IOException;

public class AudioCacheSaver extends IntentService {

    /**
     * Uses the same notification id and channel id as AudioCacheUpdater.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    private static String channelId = "audio_cache";

    private LocalBroadcastManager broadcastManager;

    private boolean isForeground = false;

    /**
     * Flag of the save in progress. onHandleIntent writes it on the worker thread, and
     * onStartCommand and onDestroy read it on the main thread to request cancellation. It stays
     * null until the first save starts.
     */
    private CancelableTask currentTask = null;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second channel, so this can run on every onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelControls = new NotificationChannel(channelId, this.getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            // Low importance, no lights, no vibration, no badge and nothing shown on the lock
            // screen keep the progress notification quiet.
            channelControls.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channelControls.setShowBadge(false);
            channelControls.enableLights(false);
            channelControls.enableVibration(false);
            notificationManager.createNotificationChannel(channelControls);
        }
    }

    @Override
    public void onDestroy() {
        // When the service is stopped, for example by stopSelf after a CANCEL, the running save is
        // told to stop through its flag.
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
        String filename = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
        AudioCacheMap audioCacheMap = AudioCacheService.getCacheMap(filename);

        // The save needs both a map from AudioCacheService and a non-empty filename. For example,
        // a filename of "" or no map for the name goes straight to the ERROR broadcast below.
        if (audioCacheMap != null && filename != null && filename.length() > 0) {
            // A new flag is made for each intent and published before save starts, so the main
            // thread can cancel exactly this save.
            CancelableTask task = new CancelFlag();
            currentTask = task;
            try {
                audioCacheMap.save(this, filename, task);

                // save is expected to return normally when cancelled, so the flag is read
                // afterwards to choose between CANCELLED and SAVED.
                if (task.isCancelled()) {
                    Intent i = new Intent();
                    i.setAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.CANCELLED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        // The request's extras, including the filename, are copied so that
                        // receivers can match the result to their request.
                        i.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(i);

                } else {
                    Intent i = new Intent();
                    i.setAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    if (intent != null) {
                        i.putExtras(intent.getExtras());
                    }
                    broadcastManager.sendBroadcast(i);

                }

            } catch (IOException ie) {
                // Any IOException during save is reported to listeners as ERROR.
                ie.printStackTrace();

                Intent i = new Intent();
                i.setAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.ERROR");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    i.putExtras(intent.getExtras());
                }
                broadcastManager.sendBroadcast(i);

            }

        } else {
            Intent i = new Intent();
            i.setAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.ERROR");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                i.putExtras(intent.getExtras());
            }
            broadcastManager.sendBroadcast(i);
        }

        // The saving notification is removed once this intent has been handled, whatever the
        // outcome.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets no notification and no cancel handling.
        if (intent != null) {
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
            // CANCEL is handled here on the main thread because the worker thread is still busy
            // with the save being cancelled.
            if (action != null && action.equals("com.example.lguambontrbruoffln.AudioCacheSaver.action.CANCEL")) {
                if (currentTask != null) {
                    currentTask.cancel();
                }
                stopForeground(true);
                isForeground = false;
                // stopSelf leads to onDestroy, which cancels currentTask again and clears it.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still handed to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}

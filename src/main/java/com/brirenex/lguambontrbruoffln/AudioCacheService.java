/*
 * Keeps an in-memory map of audio items keyed by source URI, tied to a named cache file, and
 * coordinates helper services that download, save, load and update that file, all through local
 * broadcasts. Public methods and action intents start those services. Four inner receivers handle
 * the result broadcasts: they update item status, the pending-download set and the file-name
 * fields, then send AudioCache events to listeners. A static registry maps cache file names to
 * maps, so maps outlive file switches and can be merged. A foreground notification is held while
 * downloads are counted active, and a save is needed only when a status change or load is newer
 * than the last completed save.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients get a LocalBinder wrapping this instance. Started clients send action intents that
 * onStartCommand dispatches.
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
    /**
     * Passed to every AudioCacheMap this service creates, and reattached to maps taken from the
     * registry. Deletions the map performs itself therefore report DELETED on success, or an ERROR
     * whose message is built from unable_to_delete_file with the path. It is declared above cache
     * so that it is already non-null when the cache initializer passes it.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback()
    {
        @Override
        public final void onDeleteResult(String key, String path, boolean success)
        {
            if (success)
            {
                AudioCacheService.this.broadcastDeleted(key, path);
            }
            else
            {
                AudioCacheService.this.broadcastErrorMessage(key,
                    AudioCacheService.this.
                    getString(R.string.unable_to_delete_file, path)
                );
            }
        }
    };
    /**
     * Created during construction with the default size. onCreate replaces it only when it is null
     * or EMPTY, and attaches statusCallback, so status changes before onCreate are not broadcast.
     */
    private AudioCacheMap cache = new AudioCacheMap(
        AudioCacheService.getDefaultCacheSize(),
        this.deleteCallback
    );

    /**
     * Attached as the status listener of whichever map is current.
     */
    private AudioCacheApi.StatusListener statusCallback = new AudioCacheApi.StatusListener()
    {
        @Override
        public final void onStatusChanged(String key, CacheItem.Status status)
        {
            // Stamping the time here makes isSaveNeeded true until the next SAVED broadcast moves
            // lastSavedTime past it.
            AudioCacheService.this.lastRequestTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastStatusChanged(key, status);
            if (AudioCacheService.this.statusListener != null)
            {
                AudioCacheService.this.statusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Optional second listener. When it is null, only the STATUS_CHANGE broadcast goes out.
     */
    private AudioCacheApi.StatusListener statusListener;
    /**
     * Static, so it is shared by every instance in the process and survives onDestroy. It is
     * created lazily by registerCacheMap and keyed by cache file name.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Set in onCreate. Every receiver is registered and every broadcast is sent through it, so
     * events stay inside this process.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Name of the file backing this.cache, or "" when none has been chosen. Downloader events
     * compare their AUDIO_CACHE_FILENAME extra against it.
     */
    private String currentFilename = "";
    /**
     * File name of the save in flight; "" or null when idle. saveCache refuses to start a second
     * save of the same name while it is set, and the saver receiver only acts on results for this
     * name.
     */
    private String savingFilename;
    /**
     * File name of the load in flight. loadFile will not start a second loader for the same name
     * until the loader receiver clears it.
     */
    private String loadingFilename;
    /**
     * When non-empty, each terminal saver result for the current save starts loadFile on this name
     * and then clears it.
     */
    private String pendingFilename = "";

    private NotificationManager notificationManager;
    /**
     * Built once and reused, so progress updates and new downloads all change the same builder.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * A null receiver means it is not registered. onCreate registers each one, and onDestroy
     * unregisters it and sets it back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Both hold epoch milliseconds and start at 0, so no save is needed until the first status
     * change or load.
     */
    private long lastSavedTime;
    private long lastRequestTime;

    /**
     * Number of foreground holds taken by showForegroundNotification and not yet released by
     * finishDownload. It is never left below 0.
     */
    private int activeDownloads;
    /**
     * Keys whose download has started and not yet ended. The set is null whenever it would be
     * empty, so every reader checks for null first.
     */
    private Set<String> pendingDownloads;

    /**
     * Each call raises the hold count by one, so it must be matched by exactly one finishDownload.
     * Reusing the same id replaces the visible notification rather than adding another.
     */
    private void showForegroundNotification(Notification n)
    {
        this.activeDownloads++;
        this.startForeground(R.id.audio_download_notification, n);
    }

    /**
     * Used when a download finishes for a cache file other than the current one. It asks
     * AudioCacheUpdater to record the key as downloaded in that file. If any argument is null or
     * empty, nothing is sent.
     */
    private void requestSetDownloaded(
        String streamFile,
        String key,
        String path,
        Intent source
    )
    {
        if (
            (streamFile == null) || streamFile.isEmpty()
            || (key == null) || key.isEmpty()
            || (path == null) || path.isEmpty()
        )
        {
            // Invalid invocation
        }
        else
        {
            Intent intent = new Intent(
                "com.example.lguambontrbruoffln.AudioCacheUpdater.action.SET_DOWNLOADED",
                null,
                this.getApplicationContext(),
                AudioCacheUpdater.class
            );
            if (source != null)
            {
                // All extras from the downloader broadcast are copied first, including AUTOPLAY
                // and its PendingIntent. The three explicit puts below then overwrite their keys
                // with the checked values.
                intent.putExtras(source.getExtras());
            }
            intent.putExtra(
                "com.example.lguambontrbruoffln.extra.AUDIO_CACHE_FILENAME",
                streamFile
            );
            intent.putExtra("com.example.lguambontrbruoffln.extra.KEY", key);
            intent.putExtra("com.example.lguambontrbruoffln.extra.PATH", path);
            // Below Android O this falls back to startService. On O and later the updater must
            // call startForeground soon after it starts.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Results from any other save, such as an older one, carry a different FILENAME and are
     * ignored. Every outcome for the current save clears savingFilename before starting a deferred
     * load, so that load is not blocked behind the finished save.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                if
                (
                    (fn != null)
                    && (fn.equals(AudioCacheService.this.savingFilename))
                )
                {
                    // Only a successful save moves lastSavedTime, so isSaveNeeded stays true after
                    // a cancelled or failed save.
                    AudioCacheService.this.lastSavedTime =
                        System.currentTimeMillis();
                    AudioCacheService.this.broadcastSaved(fn);
                    // Clearing the name lets saveCache start a new save of the same file.
                    AudioCacheService.this.savingFilename = "";
                    if
                    (
                        (AudioCacheService.this.pendingFilename != null)
                        && (AudioCacheService.this.pendingFilename.length() > 0)
                    )
                    {
                        AudioCacheService.this.
                            loadFile(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                if
                (
                    (fn != null)
                    && (fn.equals(AudioCacheService.this.savingFilename))
                )
                {
                    // The cancellation is reported under the saved file name, using the same
                    // CANCELLED action that loader cancellations use.
                    AudioCacheService.this.broadcastCancelled(fn);
                    AudioCacheService.this.savingFilename = "";
                    if
                    (
                        (AudioCacheService.this.pendingFilename != null)
                        && (AudioCacheService.this.pendingFilename.length() > 0)
                    )
                    {
                        AudioCacheService.this.
                            loadFile(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                if
                (
                    (fn != null)
                    && (fn.equals(AudioCacheService.this.savingFilename))
                )
                {
                    // The generic error carries an empty FILE extra, so listeners cannot tell
                    // which file failed.
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.savingFilename = "";
                    if
                    (
                        (AudioCacheService.this.pendingFilename != null)
                        && (AudioCacheService.this.pendingFilename.length() > 0)
                    )
                    {
                        AudioCacheService.this.
                            loadFile(AudioCacheService.this.pendingFilename);
                        AudioCacheService.this.pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results of the SET_DOWNLOADED requests sent by requestSetDownloaded. Broadcasts
     * without a non-empty KEY are ignored.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.KEY"
                );
                if ((key != null) && (key.length() > 0))
                {
                    String path = intent.getStringExtra(
                        "com.example.lguambontrbruoffln.extra.PATH"
                    );
                    // The autoplay flag and PendingIntent arrive here because requestSetDownloaded
                    // copied the downloader's extras. A cancelled PendingIntent is ignored so that
                    // bookkeeping still runs.
                    if (intent.getBooleanExtra(
                            "com.example.lguambontrbruoffln.extra.AUTOPLAY",
                            false
                        ))
                    {
                        PendingIntent ai = intent.getParcelableExtra(
                            "com.example.lguambontrbruoffln.extra.AUTOPLAY_INTENT"
                        );
                        if (ai != null)
                        {
                            try
                            {
                                ai.send();
                            }
                            catch (PendingIntent.CanceledException cex)
                            {
                                // Continue anyway.
                            }
                        }
                    }
                    // Only a key this service counted as pending releases a foreground hold. Any
                    // other key is only announced.
                    if (AudioCacheService.this.isPending(key))
                    {
                        AudioCacheService.this.removePending(key);
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        AudioCacheService.this.finishDownload();
                    }
                    else
                    {
                        AudioCacheService.this.broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.KEY"
                );
                if ((key != null) && (key.length() > 0))
                {
                    // A cancel or error releases the hold for a pending key but sends no broadcast
                    // of its own.
                    if (AudioCacheService.this.isPending(key))
                    {
                        AudioCacheService.this.removePending(key);
                        AudioCacheService.this.finishDownload();
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.KEY"
                );
                if ((key != null) && (key.length() > 0))
                {
                    if (AudioCacheService.this.isPending(key))
                    {
                        AudioCacheService.this.removePending(key);
                        AudioCacheService.this.finishDownload();
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader events keyed by the FROM_URI extra. An event is acted on when it came
     * from the current cache file or its key is already in the current map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            final String streamFile = intent.getStringExtra(
                "com.example.lguambontrbruoffln.extra.AUDIO_CACHE_FILENAME"
            );
            // For example, a download started while file "a" was current and the service then
            // switched to "b": the event carries "a", so acCurrent is false, and a DOWNLOADED
            // event is forwarded to the updater to be recorded in "a".
            final boolean acCurrent =
                (streamFile != null)
                && streamFile.equals(AudioCacheService.this.currentFilename);

            // download() already adds the key to the pending set. Because it is a set, adding it
            // again here has no effect.
            if ("com.example.lguambontrbruoffln.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.FROM_URI"
                );
                if ((key != null) && (key.length() > 0))
                {
                    if (acCurrent || AudioCacheService.this.cache.contains(key))
                    {
                        String path = intent.getStringExtra(
                            "com.example.lguambontrbruoffln.extra.TO_PATH"
                        );
                        AudioCacheService.this.cache.setStatus(
                            key,
                            CacheItem.Status.DOWNLOADING
                        );
                        AudioCacheService.this.addPendingDownload(key);
                        AudioCacheService.this.broadcastDownloading(key, path);
                    }
                }
            }
            // The action matches at most one branch, so starting a new if here instead of an else
            // if changes nothing. The following else-if branches belong to this if.
            if ("com.example.lguambontrbruoffln.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.FROM_URI"
                );
                if ((key != null) && (key.length() > 0))
                {
                    boolean broadcast = false;
                    if (acCurrent || AudioCacheService.this.cache.contains(key))
                    {
                        String path = intent.getStringExtra(
                            "com.example.lguambontrbruoffln.extra.TO_PATH"
                        );

                        // Changing the status goes through the map's listener, which stamps
                        // lastRequestTime and broadcasts STATUS_CHANGE.
                        AudioCacheService.this.cache.setDownloaded(key, true);
                        AudioCacheService.this.cache.setStatus(
                            key,
                            CacheItem.Status.DOWNLOADED
                        );

                        if (intent.getBooleanExtra("com.example.lguambontrbruoffln.extra.AUTOPLAY", false))
                        {
                            PendingIntent ai = intent.getParcelableExtra(
                                "com.example.lguambontrbruoffln.extra.AUTOPLAY_INTENT"
                            );
                            if (ai != null)
                            {
                                try
                                {
                                    ai.send();
                                }
                                catch (PendingIntent.CanceledException cex)
                                {
                                    // Continue anyway.
                                }
                            }
                        }

                        // This is computed before removePending, because once the key is removed
                        // isPending would return false and the hold taken by download() would
                        // never be released.
                        broadcast =
                            acCurrent
                            || AudioCacheService.this.isPending(key);
                        AudioCacheService.this.removePending(key);
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        if (broadcast)
                        {
                            AudioCacheService.this.finishDownload();
                        }
                    }
                    // Any completed download not tied to the current file is forwarded, even when
                    // its key is also in the current map. A null streamFile makes
                    // requestSetDownloaded do nothing.
                    if (!acCurrent)
                    {
                        // Save into that file.
                        String path = intent.getStringExtra(
                            "com.example.lguambontrbruoffln.extra.TO_PATH"
                        );
                        AudioCacheService.this.requestSetDownloaded(
                            streamFile,
                            key,
                            path,
                            intent
                        );
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.FROM_URI"
                );
                if ((key != null) && (key.length() > 0))
                {
                    if (acCurrent || AudioCacheService.this.cache.contains(key))
                    {
                        // Missing byte counts default to 0. The counts are cast to int because
                        // setProgress takes int values.
                        long prog = intent.getLongExtra(
                            "com.example.lguambontrbruoffln.extra.PROGRESS_BYTES",
                            0
                        );
                        long total = intent.getLongExtra(
                            "com.example.lguambontrbruoffln.extra.TOTAL_BYTES",
                            0
                        );
                        String path = intent.getStringExtra(
                            "com.example.lguambontrbruoffln.extra.TO_PATH"
                        );
                        String s = "";
                        if (path != null)
                        {
                            // For example, a TO_PATH of /x/y/song.mp3 shows "song.mp3" as the
                            // text.
                            s = AudioCacheService.fileNameOf(path);
                        }
                        Notification n =
                            AudioCacheService.this.
                            getNotificationBuilder().
                            setContentText(s).
                            setProgress(
                                (int) total,
                                (int) prog,
                                false
                            ).
                            build();
                        // Using the foreground notification's id updates that notification in
                        // place.
                        AudioCacheService.this.notificationManager.notify(
                            R.id.audio_download_notification,
                            n
                        );
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.FROM_URI"
                );
                if ((key != null) && (key.length() > 0))
                {
                    // The status is set whenever the event is acted on, but the hold is released
                    // only for the current file or a pending key.
                    if (acCurrent || AudioCacheService.this.cache.contains(key))
                    {
                        AudioCacheService.this.cache.setStatus(
                            key,
                            CacheItem.Status.CANCELLED
                        );
                        if (
                            // (If current, must close pending downloads)
                            acCurrent
                            || AudioCacheService.this.isPending(key)
                        )
                        {
                            AudioCacheService.this.removePending(key);
                            AudioCacheService.this.finishDownload();
                        }
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.FileDownloader.broadcast.ERROR".equals(action))
            {
                String key = intent.getStringExtra(
                    "com.example.lguambontrbruoffln.extra.FROM_URI"
                );
                if ((key != null) && (key.length() > 0))
                {
                    if (acCurrent || AudioCacheService.this.cache.contains(key))
                    {
                        AudioCacheService.this.cache.setStatus(
                            key,
                            CacheItem.Status.ERROR
                        );

                        // Here the downloader's message goes in the FILE extra, whereas
                        // broadcastErrorMessage puts the message in ERROR_MESSAGE and the key in
                        // FILE.
                        String ei = intent.getStringExtra(
                            "com.example.lguambontrbruoffln.extra.ERROR_MESSAGE"
                        );
                        if ((ei != null) && (ei.length() > 0))
                        {
                            Intent i = new Intent();
                            i.setAction("com.example.lguambontrbruoffln.AudioCache.broadcast.ERROR");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.example.lguambontrbruoffln.extra.FILE", ei);
                            AudioCacheService.this.broadcastManager.sendBroadcast(i);
                        }
                        else
                        {
                            AudioCacheService.this.
                                broadcastError();
                        }
                        if (
                            // (If current, must close pending downloads)
                            acCurrent
                            || AudioCacheService.this.isPending(key)
                        )
                        {
                            AudioCacheService.this.removePending(key);
                            AudioCacheService.this.finishDownload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. The MERGE_AND_DELETE extra separates loads started by
     * mergeAndDelete from ordinary loads started by loadFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if ("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                if ((fn != null) && (fn.length() > 0))
                {
                    boolean merge_and_delete = intent.getBooleanExtra(
                        "com.example.lguambontrbruoffln.extra.MERGE_AND_DELETE",
                        false
                    );
                    if (merge_and_delete)
                    {
                        // LOADED is broadcast only when mergeCacheFile found a registered map for
                        // fn and folded it into the current one.
                        if (AudioCacheService.this.mergeCacheFile(fn))
                        {
                            AudioCacheService.this.lastRequestTime =
                                System.currentTimeMillis();
                            AudioCacheService.this.broadcastLoaded(fn);
                        }
                    }
                    else if (fn.equals(AudioCacheService.this.currentFilename))
                    {
                        // With merge set to true, this takes whatever map is now registered under
                        // fn and merges the previous current map into it, unless they are the same
                        // object.
                        AudioCacheService.this.setCurrentItem(fn, true);
                        if (fn.equals(AudioCacheService.this.pendingFilename))
                        {
                            AudioCacheService.this.pendingFilename = "";
                        }
                        AudioCacheService.this.lastRequestTime =
                            System.currentTimeMillis();
                        AudioCacheService.this.broadcastLoaded(fn);
                        // Clearing the name lets a later loadFile of the same file start a new
                        // loader.
                        AudioCacheService.this.loadingFilename = "";
                    }
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                String ln = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                // Only the load in flight is reported, so a cancellation for another file is
                // ignored.
                if ((ln != null) && ln.equals(AudioCacheService.this.loadingFilename))
                {
                    AudioCacheService.this.broadcastCancelled(ln);
                    AudioCacheService.this.loadingFilename = "";
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                boolean merge_and_delete = intent.getBooleanExtra(
                    "com.example.lguambontrbruoffln.extra.MERGE_AND_DELETE",
                    false
                );
                if (merge_and_delete)
                {
                    // Marking the file in preferences makes later mergeAndDelete calls skip it. An
                    // ordinary missing file instead gives a generic error, and the current map
                    // stays as it was.
                    AudioCacheService.markNotFound(
                        AudioCacheService.this,
                        fn
                    );
                }
                else if ((fn != null) && (fn.equals(AudioCacheService.this.loadingFilename)))
                {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            }
            else if ("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                String fn = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
                boolean merge_and_delete = intent.getBooleanExtra(
                    "com.example.lguambontrbruoffln.extra.MERGE_AND_DELETE",
                    false
                );
                // Errors during a merge are dropped, and the file is not marked as not found, so
                // mergeAndDelete will try it again later.
                if (
                    !merge_and_delete
                    && (fn != null)
                    && (fn.equals(AudioCacheService.this.loadingFilename))
                )
                {
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loadingFilename = "";
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new binder wrapping the same service instance.
        return new LocalBinder<AudioCacheService>(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.notificationManager = (NotificationManager) this.getSystemService(
            Context.NOTIFICATION_SERVICE
        );
        // On Android O and later, notifications need a channel. The id "audio_cache" must match
        // the one getNotificationBuilder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
                "audio_cache",
                this.getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW
            );
            // Low importance, hidden on the lock screen, and no badge, lights or vibration, so
            // progress updates stay quiet.
            channel.setLockscreenVisibility(
                Notification.VISIBILITY_SECRET
            );
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            this.notificationManager.createNotificationChannel(channel);
        }
        // The field initializer normally has already built a map. This only replaces a missing or
        // EMPTY one.
        if (
            (this.cache == null)
            || (this.cache == AudioCacheMap.EMPTY)
        )
        {
            this.cache = new AudioCacheMap(
                AudioCacheService.getDefaultCacheSize(),
                this.deleteCallback
            );
        }
        this.cache.statusListener = this.statusCallback;

        // Each block registers its receiver only if it is not registered yet. Every filter lists
        // all the actions its onReceive handles, plus the DEFAULT category that the sending side
        // adds.
        if (downloaderReceiver == null)
        {
            IntentFilter downloaderFilter = new IntentFilter("com.example.lguambontrbruoffln.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.example.lguambontrbruoffln.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.example.lguambontrbruoffln.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.example.lguambontrbruoffln.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.example.lguambontrbruoffln.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null)
            {
                this.broadcastManager.registerReceiver(
                    this.downloaderReceiver,
                    downloaderFilter
                );
            }
        }
        if (saverReceiver == null)
        {
            IntentFilter saverFilter = new IntentFilter("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.example.lguambontrbruoffln.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null)
            {
                this.broadcastManager.registerReceiver(
                    this.saverReceiver,
                    saverFilter
                );
                // The in-flight markers are reset together with their receivers, so no result is
                // expected for an earlier save or load.
                this.savingFilename = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter loaderFilter = new IntentFilter("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.example.lguambontrbruoffln.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null)
            {
                this.broadcastManager.registerReceiver(
                    this.loaderReceiver,
                    loaderFilter
                );
                this.loadingFilename = "";
            }
        }
        if (this.updaterReceiver == null)
        {
            IntentFilter updaterFilter = new IntentFilter("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.example.lguambontrbruoffln.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.updaterReceiver = new AudioCacheUpdaterReceiver();
            if (this.updaterReceiver != null)
            {
                this.broadcastManager.registerReceiver(
                    this.updaterReceiver,
                    updaterFilter
                );
            }
        }
    }

    /**
     * Receivers are removed first, so no callback runs during teardown.
     */
    @Override
    public void onDestroy()
    {
        if (this.downloaderReceiver != null)
        {
            this.broadcastManager.unregisterReceiver(
                this.downloaderReceiver
            );
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null)
        {
            this.broadcastManager.unregisterReceiver(
                this.saverReceiver
            );
            this.saverReceiver = null;
            this.savingFilename = "";
        }
        if (this.loaderReceiver != null)
        {
            this.broadcastManager.unregisterReceiver(
                this.loaderReceiver
            );
            this.loaderReceiver = null;
            this.loadingFilename = "";
        }
        if (this.updaterReceiver != null)
        {
            this.broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }
        // The saver is started after savingFilename was cleared above, so the same-name guard
        // cannot block it. Its result is no longer received by this instance.
        this.saveIfChanged();
        if (this.cache != null)
        {
            // The map stays in the static registry, so its callbacks are detached to stop it
            // calling into the destroyed service.
            this.cache.statusListener = null;
            this.cache.deleteCallback = null;
        }
        this.cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * setContentText and setProgress change the shared builder. download() resets only the content
     * text, so progress set earlier stays on the builder.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
        NotificationCompat.Builder nb = this.notificationBuilder;
        if (nb == null)
        {
            this.notificationBuilder = nb =
                new NotificationCompat.Builder(
                    this.getApplicationContext(),
                    "audio_cache"
                ).
                setContentTitle(this.getString(R.string.status_downloading)).
                setCategory(Notification.CATEGORY_SERVICE).
                setSmallIcon(android.R.drawable.stat_sys_download).
                setTicker("").
                setOnlyAlertOnce(true).
                setOngoing(true).
                setShowWhen(false);
        }
        return nb;
    }

    /**
     * Each broadcast helper sends a local broadcast with an AudioCache action and the DEFAULT
     * category. Key and path go in FROM_URI and TO_PATH, and file names go in FILENAME.
     */
    private void broadcastDownloading(String key, String path)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.DOWNLOADING"
        );
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra( "com.example.lguambontrbruoffln.extra.FROM_URI", key);
        i.putExtra( "com.example.lguambontrbruoffln.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Shared by saver and loader cancellations, which listeners can only tell apart by the file
     * name.
     */
    final void broadcastCancelled(String filename)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.CANCELLED"
        );
        i.addCategory(
            Intent.CATEGORY_DEFAULT
        );
        i.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(i);
    }

    final void broadcastLoaded(String filename)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.LOADED"
        );
        i.addCategory(
            Intent.CATEGORY_DEFAULT
        );
        i.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(i);
    }

    final void broadcastDeleted(String key, String path)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.DELETED"
        );
        i.addCategory(
            Intent.CATEGORY_DEFAULT
        );
        i.putExtra( "com.example.lguambontrbruoffln.extra.FROM_URI", key);
        i.putExtra( "com.example.lguambontrbruoffln.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Sent for downloads completed through the downloader and through the updater alike.
     */
    final void broadcastDownloaded(String key, String newPath)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.DOWNLOADED"
        );
        i.addCategory(
            Intent.CATEGORY_DEFAULT
        );
        i.putExtra("com.example.lguambontrbruoffln.extra.FROM_URI", key);
        i.putExtra("com.example.lguambontrbruoffln.extra.TO_PATH", newPath);
        this.broadcastManager.sendBroadcast(i);
    }

    private void broadcastSaved(String filename)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.SAVED"
        );
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * The key goes in FILE, not FROM_URI, and the status is sent by enum name. status must be
     * non-null because name() is called on it.
     */
    private void broadcastStatusChanged(String nkey, CacheItem.Status status)
    {
        Intent i = new Intent();
        i.setAction(
            "com.example.lguambontrbruoffln.AudioCache.broadcast.STATUS_CHANGE"
        );
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.example.lguambontrbruoffln.extra.STATUS", status.name());
        i.putExtra( "com.example.lguambontrbruoffln.extra.FILE", nkey);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * The FILE extra is empty here, unlike the message variant below.
     */
    final void broadcastError()
    {
        Intent i = new Intent();
        i.setAction("com.example.lguambontrbruoffln.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.example.lguambontrbruoffln.extra.FILE", "" /* error related to last accessed file */ );
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Sent by download() when the item is already marked as downloaded and its file exists,
     * instead of downloading again.
     */
    private void broadcastAlreadyInCache(String key, String path)
    {
        Intent i = new Intent();
        i.setAction("com.example.lguambontrbruoffln.AudioCache.broadcast.ALREADY_IN_CACHE");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.example.lguambontrbruoffln.extra.FROM_URI", key);
        i.putExtra("com.example.lguambontrbruoffln.extra.TO_PATH", path);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Uses the same ERROR action as broadcastError, but fills ERROR_MESSAGE and puts the key in
     * FILE.
     */
    final void broadcastErrorMessage(String nkey, String message)
    {
        Intent i = new Intent();
        i.setAction("com.example.lguambontrbruoffln.AudioCache.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.example.lguambontrbruoffln.extra.ERROR_MESSAGE", message);
        i.putExtra( "com.example.lguambontrbruoffln.extra.FILE", nkey);
        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Downloads with no overwrite and no autoplay.
     */
    public final boolean download(String key)
    {
        return this.download(key, false, false, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent and its action must be non-null, because equals is called on the action
        // directly.
        final String action = intent.getAction();

        // START and SET_ITEM do nothing here. Sending them only ensures the service exists and has
        // run onCreate.
        if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.START"))
        {
        }
        else if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.SAVE_CACHE"))
        {
            String fName = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
            // A missing or empty name falls back to the current file. For example, with no extra
            // and currentFilename "main", "main" is saved. When both are empty, saveCache ignores
            // the request.
            if (
                (fName == null || fName.length() == 0)
                && (this.currentFilename != null)
                && (this.currentFilename.length() > 0)
            )
            {
                fName = this.currentFilename;
            }
            // Without ONLY_IF_CHANGED the save always runs. With it, the save runs only when a
            // status change or load is newer than the last completed save.
            if (
                intent.getBooleanExtra(
                    "com.example.lguambontrbruoffln.extra.ONLY_IF_CHANGED",
                    false
                ) == false
                ||
                this.isSaveNeeded()
            )
            {
                this.persistCache( fName );
            }
        }
        else if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.LOAD_CACHE"))
        {
            String fName = intent.getStringExtra("com.example.lguambontrbruoffln.extra.FILENAME");
            if (
                (fName == null || fName.length() == 0)
                && (this.currentFilename != null)
                && (this.currentFilename.length() > 0)
            )
            {
                fName = this.currentFilename;
            }
            this.loadFile( fName );
        }
        else if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.DOWNLOAD"))
        {
            // Missing extras default to no overwrite, no autoplay and no PendingIntent. A missing
            // URI makes download release its hold and return false.
            this.download(
                intent.getStringExtra("com.example.lguambontrbruoffln.extra.FROM_URI"),
                intent.getBooleanExtra(
                    "com.example.lguambontrbruoffln.extra.OVERWRITE",
                    false
                ),
                intent.getBooleanExtra(
                    "com.example.lguambontrbruoffln.extra.AUTOPLAY",
                    false
                ),
                (PendingIntent) intent.getParcelableExtra(
                    "com.example.lguambontrbruoffln.extra.AUTOPLAY_INTENT"
                )
            );
        }
        else if (action.equals("com.example.lguambontrbruoffln.AudioCache.action.DELETE"))
        {
            this.deleteDownload(intent.getStringExtra("com.example.lguambontrbruoffln.extra.FROM_URI"));
        }
        // The system will not recreate the service after killing it, so work in flight is not
        // resumed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind for later binds.
        return true;
    }

    /**
     * Capacity passed to every new AudioCacheMap created here.
     */
    static int getDefaultCacheSize()
    {
        return 1024;
    }

    /**
     * These accessors return "", false or an empty item when cache is null, which is the case
     * after onDestroy.
     */
    public final String getFilePath(String key)
    {
        return (this.cache != null) ? this.cache.getPath(key) : "";
    }

    public final String getFileName(String key)
    {
        return (this.cache != null) ? this.cache.getFileName(key) : "";
    }

    public final String getCacheDirectory()
    {
        if (this.cache != null)
        {
            return this.cache.getDirectory();
        }
        else
        {
            return "";
        }
    }

    /**
     * Never null when cache is null; an empty item is returned instead.
     */
    public final CacheItem getItem(String key)
    {
        CacheItem res = null;
        if (this.cache != null)
        {
            res = this.cache.getItem(key);
        }
        else
        {
            res = CacheItem.empty();
        }
        return res;
    }

    public final boolean isDownloaded(String key)
    {
        boolean res = false;
        if (this.cache != null)
        {
            res = this.cache.isDownloaded(key);
        }
        return res;
    }

    public final boolean isKnown(String key)
    {
        boolean res = false;
        if (this.cache != null)
        {
            res = this.cache.contains(key);
        }
        return res;
    }

    /**
     * fileName must be non-null. Files marked as not found, and the current file, are skipped.
     * Otherwise the loader is started with MERGE_AND_DELETE, and its LOADED result reaches
     * mergeCacheFile through the loader receiver.
     */
    public final void mergeAndDelete(String fileName)
    {
        if (fileName.length() > 0)
        {
            boolean fnf = false;
            if (fileName.length() > 0)
            {
                SharedPreferences sp =
                    this.getSharedPreferences(
                        AudioCacheService.class.getSimpleName(),
                        Context.MODE_PRIVATE
                    );
                if (sp != null)
                {
                    // Uses the same preferences file and "notfound_" key prefix that markNotFound
                    // writes.
                    fnf = sp.getBoolean("notfound_" + fileName, false);
                }
            }
            if (fnf == false)
            {
                // Not known to be missing: load it for merging and deletion.
                if (fileName.equals(this.currentFilename) == false)
                {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", fileName);
                    intent.putExtra("com.example.lguambontrbruoffln.extra.MERGE_AND_DELETE", true);
                    this.startService(intent);
                }
            }
        }
    }

    /**
     * There are three cases. The same name does nothing. With no current file, the unnamed map is
     * merged into the new file's map. When switching from "a" to "b", "a" is registered and saved
     * first, and "b" then starts without a's entries.
     */
    public final void switchCurrentFile(String filename)
    {
        if (filename.length() > 0)
        {
            if (this.cache != null)
            {
                if (filename.equals(this.currentFilename))
                {
                    return;
                }

                if (
                    (this.currentFilename != null)
                    && (this.currentFilename.length() > 0)
                )
                {
                    // Register into cache.
                    AudioCacheService.registerCacheMap(this.currentFilename, this.cache);
                    // This must run before setCurrentItem replaces this.cache, or the new file's
                    // map would be saved under the old name.
                    this.persistCache(this.currentFilename);
                }
                else
                {
                    this.setCurrentItem(filename, true);
                    return;
                }
            }
            this.setCurrentItem(filename, false);
        }
    }

    /**
     * When no map is registered under the name, a fresh map is created, optionally merged with the
     * previous one, registered, and the file is loaded. When LOADED arrives for this name, the
     * loader receiver calls this again with merge set to true and takes whatever map is registered
     * by then.
     */
    private void setCurrentItem(String filename, boolean merge_previous)
    {
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        if (map == null)
        {
            // Not registered yet: start with a fresh map and load the file asynchronously.
            AudioCacheMap previous = this.cache;
            this.cache = new AudioCacheMap(
                AudioCacheService.getDefaultCacheSize(),
                this.deleteCallback
            );
            this.cache.statusListener = this.statusCallback;
            if (merge_previous && (previous != null))
            {
                this.cache.merge(previous);
            }

            AudioCacheService.registerCacheMap(filename, this.cache);
            this.loadFile(filename);
        }
        else
        {
            // Callbacks are reattached because a registered map may have been detached in
            // onDestroy or created without them.
            map.deleteCallback = this.deleteCallback;
            map.statusListener = this.statusCallback;
            // The identity check keeps a map from being merged into itself.
            if (
                merge_previous
                && (this.cache != null)
                && (map != this.cache)
            )
            {
                map.merge(this.cache);
            }
            this.cache = map;
        }
        // Set only after the cache has been swapped, so the name and the map change together.
        this.currentFilename = filename;
    }

    /**
     * Each setter does nothing once cache is null. Status changes pass through the map's listener
     * and are broadcast.
     */
    public final void setItemState(String key, CacheItem.Status status)
    {
        if (this.cache != null)
        {
            this.cache.setStatus(key, status);
        }
    }

    public final void setItemSizeAndState(
        String key,
        int size,
        CacheItem.Status status
    )
    {
        if (this.cache != null)
        {
            this.cache.setSizeAndStatus(key, size, status);
        }
    }

    public final void setItemSize(String key, int size)
    {
        if (this.cache != null)
        {
            this.cache.setSize(key, size);
        }
    }

    public final void setItemFlag(String key, boolean flag)
    {
        if (this.cache != null)
        {
            this.cache.setDownloaded(key, flag);
        }
    }

    /**
     * A null key or a missing set counts as not pending.
     */
    final boolean isPending(String key)
    {
        return (this.pendingDownloads != null)
            && (key != null)
            && (this.pendingDownloads.contains(key));
    }

    /**
     * Setting the set to null when it empties keeps the "null means empty" rule;
     * addPendingDownload recreates it.
     */
    private void removePending(String key)
    {
        if (this.pendingDownloads != null)
        {
            this.pendingDownloads.remove(key);
            if (this.pendingDownloads.isEmpty())
            {
                this.pendingDownloads = null;
            }
        }
    }

    /**
     * Adding a key that is already present has no effect, so both download() and the DOWNLOADING
     * event can add the same key.
     */
    private void addPendingDownload(String key)
    {
        if (this.pendingDownloads == null)
        {
            this.pendingDownloads = new ArraySet<String>();
        }
        this.pendingDownloads.add(key);
    }

    /**
     * For example, two active downloads make the count 2. The first finish leaves 1 and keeps the
     * notification. The second reaches 0, saves if anything changed, and removes the foreground
     * notification. Extra finishes are clamped to 0.
     */
    private void finishDownload()
    {
        this.activeDownloads--;
        if (this.activeDownloads <= 0)
        {
            this.activeDownloads = 0;
            this.saveIfChanged();
            this.stopForeground(true);
        }
    }

    /**
     * Returns true whenever the checks pass, even though the actual deletion happens later and may
     * fail or be skipped for an empty path. Its outcome is reported only through DELETED or ERROR
     * broadcasts.
     */
    public final boolean deleteDownload(final String key)
    {
        boolean res = false;
        if (
            (this.cache != null)
            && (key != null)
            && (key.length() > 0)
            && StorageUtil.isStorageReady()
            && this.cache.isDownloaded(key)
        )
        {
            // Remove file asynchronously
            final String path = this.cache.getPath(key);
            if ((path != null) && (path.length() > 0))
            {
                // A missing file is just marked as not downloaded right away, without a DELETED
                // broadcast.
                if (new File(path).exists())
                {
                    // Delete asynchronously
                    new FileDeleteTask(
                        new FileDeleteTask.Callback()
                        {
                            @Override
                            public final void onResult(boolean result)
                            {
                                if (result)
                                {
                                    // The service may have been destroyed before the task
                                    // finishes, so cache is checked again here.
                                    if (AudioCacheService.this.cache != null)
                                    {
                                        AudioCacheService.this.
                                            cache.
                                            setDownloaded( key, false );
                                        AudioCacheService.this.cache.
                                            setStatus(
                                                key,
                                                CacheItem.Status.READY
                                            );
                                    }
                                    AudioCacheService.this.
                                        broadcastDeleted(key, path);
                                }
                                else
                                {
                                    AudioCacheService.this.
                                        broadcastErrorMessage(
                                            key,
                                            AudioCacheService.this.
                                            getString(
                                                R.string.unable_to_delete_file,
                                                path
                                            )
                                        );
                                }
                            }
                        }
                    ).execute(new String[] {path});
                }
                else
                {
                    this.cache.setDownloaded( key, false );
                    this.cache.setStatus(
                        key,
                        CacheItem.Status.READY
                    );
                }
            }
            res = true;
        }
        return res;
    }

    /**
     * Only queued or running downloads are cancelled. The status changes later, when the
     * downloader's CANCELLED broadcast reaches the downloader receiver.
     */
    public final void cancelDownload(String key)
    {
        if (
            (this.cache != null)
            && (key != null)
            && (key.length() > 0)
        )
        {
            // Cancel download asynchronously
            final CacheItem.Status s = this.cache.getStatus(key);
            if
            (
                (s == CacheItem.Status.QUEUED)
                || (s == CacheItem.Status.DOWNLOADING)
            )
            {
                Intent intent = new Intent(
                    "com.example.lguambontrbruoffln.FileDownloader.action.CANCEL",
                    null,
                    this.getApplicationContext(),
                    FileDownloader.class
                );
                intent.putExtra("com.example.lguambontrbruoffln.extra.FROM_URI", key);
                intent.putExtra("com.example.lguambontrbruoffln.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra(
                    "com.example.lguambontrbruoffln.extra.AUDIO_CACHE_FILENAME",
                    currentFilename
                );
                this.startService(intent);
            }
        }
    }

    /**
     * Every path after the early return either releases the foreground hold it took or leaves the
     * key pending. A pending key's later DOWNLOADED, CANCELLED or ERROR event then calls
     * finishDownload.
     */
    public final boolean download
    (
        String key,
        boolean overwrite,
        boolean autoplay,
        PendingIntent autoplayIntent
    )
    {
        // Download file asynchronously
        if (this.isPending(key))
        {
            // Wait for the download in progress to complete.
            return true;
        }
        // The content text is cleared so the notification does not show the name of an earlier
        // download.
        this.showForegroundNotification(
            this.getNotificationBuilder().
            setContentText("").
            build()
        );
        if
        (
            (this.cache != null)
            && (key != null)
            && (key.length() > 0)
        )
        {
            // A cache hit needs the item marked as downloaded and its file present. If the item is
            // marked but its file is missing, the download runs again.
            if
            (
                (overwrite == false)
                && this.cache.isDownloaded(key)
            )
            {
                String path;
                if
                (
                    new File(
                        path = this.cache.getPath(key)
                    ).
                    exists()
                )
                {
                    this.cache.setStatus(
                        key,
                        CacheItem.Status.READY
                    );
                    // Reports a cache hit without downloading again. The foreground count raised
                    // above is released.
                    broadcastAlreadyInCache(key, path);
                    this.finishDownload();
                    return true;
                }
            }
            // When storage is not ready the call releases the foreground count and returns false.
            if (StorageUtil.isStorageReady())
            {
                this.cache.setStatus(
                    key,
                    CacheItem.Status.QUEUED
                );
                // The directory is created, and a file name is assigned before getPath is read, so
                // TO_PATH holds the new target path.
                new File(this.cache.getDirectory()).mkdirs();
                this.cache.setFileName(key, this.cache.createFileName(key));
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.example.lguambontrbruoffln.extra.FROM_URI", key);
                intent.putExtra(
                    "com.example.lguambontrbruoffln.extra.TO_PATH",
                    this.cache.getPath(key)
                );
                // The downloader is asked for audio, and HTML responses are listed as
                // unacceptable.
                intent.putExtra(
                    "com.example.lguambontrbruoffln.extra.ACCEPT_HEADER",
                    "audio/*"
                );
                intent.putExtra("com.example.lguambontrbruoffln.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.example.lguambontrbruoffln.extra.AUDIO_CACHE_FILENAME", this.currentFilename);
                intent.putExtra("com.example.lguambontrbruoffln.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                {
                    intent.putExtra("com.example.lguambontrbruoffln.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The overwrite argument only decides whether the cache-hit check above is
                // skipped. The downloader always receives false.
                intent.putExtra("com.example.lguambontrbruoffln.extra.OVERWRITE", false);
                ArrayList<String> stringList = new ArrayList<String>();
                stringList.add("text/html");
                intent.putStringArrayListExtra(
                    "com.example.lguambontrbruoffln.extra.UNACCEPTABLE_MIME_TYPES",
                    stringList
                );
                this.startService(intent);
                // Marking the key as pending is what makes a repeated download call return early
                // instead of taking a second hold.
                this.addPendingDownload(key);
                return true;
            }
        }
        this.finishDownload();
        return false;
    }

    /**
     * Null or empty names are ignored, and so is a second request for the file already loading.
     * Starting a load clears a matching deferred name.
     */
    final void loadFile(String filename)
    {
        if ((filename != null) && (filename.length() > 0))
        {
            if
            (
                filename.equals(this.loadingFilename) == false
            )
            {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", filename);
                this.loadingFilename = filename;
                this.startService(intent);
                if (filename.equals(this.pendingFilename))
                {
                    this.pendingFilename = "";
                }
            }
            else
            {
                // Already loading.
            }
        }
        else
        {
            // Invalid file name.
        }
    }

    /**
     * Saves under the given name without checking for changes. saveCache's guards still apply.
     */
    private void persistCache(String filename)
    {
        this.saveCache(
            filename,
            this.cache
        );
    }

    /**
     * The write is made with apply, which updates the preferences in memory at once and writes to
     * disk later.
     */
    private static void markNotFound(Context context, String filename)
    {
        if ((filename != null) && (filename.length() > 0))
        {
            SharedPreferences sp =
                context.getSharedPreferences(
                    AudioCacheService.class.getSimpleName(),
                    Context.MODE_PRIVATE
                );
            if (sp != null)
            {
                SharedPreferences.Editor e = sp.edit();
                if (e != null)
                {
                    e.putBoolean("notfound_" + filename, true);
                    e.apply();
                }
            }
        }
    }

    /**
     * For example, with "main" current and "old" merged: old's registered map receives main's
     * entries, becomes the current map registered as "main", the "old" file is deleted, marked as
     * not found, and dropped from the registry. Returns false when fn is empty or current, or when
     * no map is registered for it.
     */
    private boolean mergeCacheFile(String filename)
    {
        boolean res = false;
        if
        (
            (filename != null) && (filename.length() > 0)
            &&
            (filename.equals(this.currentFilename) == false)
        )
        {
            AudioCacheMap map = AudioCacheService.getCacheMap(filename);
            if (map != null)
            {
                if (map != null)
                {
                    map.deleteCallback = this.deleteCallback;
                    map.statusListener = this.statusCallback;
                    if
                    (
                        (map != this.cache)
                        && (this.cache != null)
                    )
                    {
                        map.merge(this.cache);
                    }
                    this.cache = map;
                    // Register the merged map under the current filename.
                    AudioCacheService.registerCacheMap(this.currentFilename, this.cache);
                }
                // Delete file asynchronously
                File currentFile = this.getFileStreamPath(filename);
                // The file is looked up in the app's private files directory by name.
                java.lang.String currentPath =
                    currentFile.getAbsolutePath();
                if (currentFile.exists())
                {
                    new FileDeleteTask(
                        new FileDeleteTask.Callback()
                        {
                            @Override
                            public final void onResult(boolean result)
                            {
                            }
                        }
                    ).execute(new String[] {currentPath});
                }
                // The file is marked before its deletion finishes, so later mergeAndDelete calls
                // skip it whether or not the delete succeeds.
                AudioCacheService.markNotFound(this, filename);
                if ((filename != null) && (filename.length() > 0))
                {
                    if (AudioCacheService.cacheMaps != null)
                    {
                        AudioCacheService.cacheMaps.remove(filename);
                    }
                }
                res = true;
            }
        }
        return res;
    }

    /**
     * A null map removes the entry, and an empty file name is ignored.
     */
    public static void registerCacheMap(String filename, AudioCacheMap map)
    {
        if ((filename != null) && (filename.length() > 0))
        {
            if (AudioCacheService.cacheMaps == null)
            {
                AudioCacheService.cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (AudioCacheService.cacheMaps != null)
            {
                if (map != null)
                {
                    AudioCacheService.cacheMaps.put(filename, map);
                }
                else
                {
                    AudioCacheService.cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null when the name is empty or nothing has been registered yet.
     */
    public static AudioCacheMap getCacheMap(String filename)
    {
        return ((filename != null)
            && (filename.length() > 0)
            && (AudioCacheService.cacheMaps != null)
        )
            ? AudioCacheService.cacheMaps.get(filename)
            : null;
    }

    /**
     * Backslashes are checked only when there is no slash. For example, "/a/b.mp3" gives "b.mp3",
     * "C:\x\y.mp3" gives "y.mp3", and "z.mp3" is returned unchanged.
     */
    private static String fileNameOf(String path)
    {
        String res = path;
        if (path == null)
        {
            res = "";
        }
        else
        {
            final int pos = path.lastIndexOf('/');
            res = (pos >= 0) ? path.substring(pos + 1) : res;
            if (pos < 0)
            {
                final int pos1 = path.lastIndexOf('\\');
                res = (pos1 >= 0) ? path.substring(pos1 + 1) : res;
            }
        }
        return res;
    }

    private boolean isSaveNeeded()
    {
        return this.lastRequestTime > this.lastSavedTime;
    }

    /**
     * Saves the current map under the current file name. saveCache does nothing when that name is
     * empty.
     */
    private void saveIfChanged()
    {
        if (this.isSaveNeeded())
        {
            final long ts = System.currentTimeMillis();
            this.saveCache(this.currentFilename, this.cache);
        }
    }

    /**
     * Registering first makes the map reachable through getCacheMap under that name while the
     * saver runs. A save of a different name replaces savingFilename, so results from the earlier
     * save no longer match and the saver receiver ignores them.
     */
    private void saveCache(String filename, AudioCacheMap map)
    {
        if
        (
            (filename != null)
            && (filename.length() > 0)
            && (map != null)
            && (filename.equals(this.savingFilename) == false)
        )
        {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            AudioCacheService.registerCacheMap(filename, map);
            intent.putExtra("com.example.lguambontrbruoffln.extra.FILENAME", filename);
            this.savingFilename = filename;
            ContextCompat.startForegroundService(this, intent);
        }
    }
}

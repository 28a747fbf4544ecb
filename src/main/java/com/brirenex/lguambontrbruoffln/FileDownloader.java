/*
 * An IntentService that runs queued download requests one after another on its single worker
 * thread. onStartCommand records CANCEL requests in a static map by FROM_URI on the main thread,
 * before the request is queued, so a download that is running sees it. onHandleIntent checks the
 * extras and skips cancelled requests or files already present. It streams the body into TO_PATH
 * plus ".part", checking for a cancel before each chunk, and renames the part file into place only
 * when it is complete. Replies go through LocalBroadcastManager with CATEGORY_DEFAULT, so only
 * receivers in this process that list that category get them.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, and replies DOWNLOADING, then
 * PROGRESS, then one of DOWNLOADED, CANCELLED or ERROR. Every reply carries the request's extras.
 * A CANCEL request stops the download of its FROM_URI that was requested before it.
 */
public class FileDownloader extends IntentService {

    /**
     * Every action, extra and broadcast name is built from this prefix, so senders and receivers
     * must use the same string.
     */
    private static final String PREFIX = "com.example.lguambontrbruoffln.";
    private static final String EXTRA = PREFIX + "extra.";
    private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
    static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";

    /** For each key, the time of its latest CANCEL request. */
    private static final Map<String, Long> cancelled = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a CANCEL reaches the download that runs now.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // A CANCEL without FROM_URI records nothing.
            String key = intent.getStringExtra(EXTRA + "FROM_URI");
            if (key != null) {
                // A CANCEL without TIMESTAMP uses the current time, so it cancels every request
                // for that key stamped up to now.
                cancelled.put(key, intent.getLongExtra(EXTRA + "TIMESTAMP",
                        System.currentTimeMillis()));
            }
        }
        // The CANCEL is still handed to the base class and queued; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String key, long requested) {
        Long cancel = cancelled.get(key);
        // Equal times count as cancelled. For a cancel at 1000, a request at 900 or 1000 is
        // cancelled and one at 1100 is not. A request without TIMESTAMP reads as 0, so any cancel
        // ever recorded for its key stops it.
        return cancel != null && cancel >= requested;
    }

    private void reply(Intent request, String name, String message) {
        Intent reply = new Intent(BROADCAST + name);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying every request extra lets a receiver match a reply to its request by FROM_URI,
        // TO_PATH or TIMESTAMP.
        reply.putExtras(request);
        if (message != null) {
            reply.putExtra(EXTRA + "ERROR_MESSAGE", message);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    @Override
    protected void onHandleIntent(Intent request) {
        if (request == null || ACTION_CANCEL.equals(request.getAction())) {
            return;
        }
        String key = request.getStringExtra(EXTRA + "FROM_URI");
        String toPath = request.getStringExtra(EXTRA + "TO_PATH");
        long requested = request.getLongExtra(EXTRA + "TIMESTAMP", 0L);
        if (key == null || toPath == null) {
            // A request missing either extra gets only this ERROR, with no DOWNLOADING before it.
            reply(request, "ERROR", "Nothing to download");
            return;
        }
        // Checked before DOWNLOADING, so a request cancelled while it waited in the queue gets
        // only CANCELLED.
        if (isCancelled(key, requested)) {
            reply(request, "CANCELLED", null);
            return;
        }
        reply(request, "DOWNLOADING", null);
        File destination = new File(toPath);
        // With OVERWRITE absent or false, an existing file answers DOWNLOADING then DOWNLOADED
        // without any network access.
        if (destination.exists() && !request.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            // Only a finished download is ever renamed to this path.
            reply(request, "DOWNLOADED", null);
            return;
        }
        // Writing to a separate part file and renaming it only on success is what keeps a
        // half-written body away from TO_PATH.
        File partial = new File(toPath + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
            try {
                String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
                if (accept != null) {
                    // The Accept header is set only when the request supplies one.
                    connection.setRequestProperty("Accept", accept);
                }
                int code = connection.getResponseCode();
                // For example, 304 gives 3 and 500 gives 5, and both reply ERROR with the code and
                // address.
                if (code / 100 != 2) {
                    reply(request, "ERROR", "HTTP " + code + " for " + key);
                    return;
                }
                ArrayList<String> unacceptable =
                        request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                String type = connection.getContentType();
                if (type != null && unacceptable != null
                        && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                    reply(request, "ERROR", "Unacceptable content type " + type + " for " + key);
                    return;
                }
                // -1 when the server sends no length; it is passed on unchanged as TOTAL_BYTES.
                long total = connection.getContentLengthLong();
                long done = 0;
                destination.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // The loop breaks instead of returning, so both streams close and the
                        // cancel is handled after the loop.
                        if (isCancelled(key, requested)) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        // One PROGRESS broadcast goes out per chunk of up to 64 KiB, and done is
                        // the running total. For example, a 150 KiB body gives at least three
                        // broadcasts, ending at 153600 bytes.
                        Intent progress = new Intent(BROADCAST + "PROGRESS");
                        progress.addCategory(Intent.CATEGORY_DEFAULT);
                        progress.putExtras(request);
                        progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                        progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
                    }
                }
            } finally {
                // Disconnects even when an error reply returned early from inside the block.
                connection.disconnect();
            }
            // Checked again after the loop, so a cancel that arrives after the last chunk still
            // discards the part file instead of publishing it.
            if (isCancelled(key, requested)) {
                partial.delete();
                reply(request, "CANCELLED", null);
            } else if (partial.renameTo(destination)) {
                reply(request, "DOWNLOADED", null);
            } else {
                reply(request, "ERROR", "Cannot write " + toPath);
            }
        } catch (IOException e) {
            // A failure while connecting, reading or writing removes the part file and replies
            // ERROR with the exception's text.
            partial.delete();
            reply(request, "ERROR", e.toString());
        }
    }
}

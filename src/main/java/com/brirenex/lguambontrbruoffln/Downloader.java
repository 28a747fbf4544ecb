/*
 * Each download runs on its own new thread. The file is named after the address's last path
 * segment in the cache directory, and the HTTP body is streamed into it. The listener is called on
 * that worker thread, never the main thread, with either a TrackInfo2 for the file or the address
 * and an error code. fetch returns 0 or ERROR_NOTHING, and an IOException becomes ERROR_TRANSFER.
 */
package com.brirenex.lguambontrbruoffln;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a track's file into the app's cache directory on a worker thread, and reports it to a
 * {@link DownloadListener} on that thread.
 */
public class Downloader {

    /** The transfer failed. */
    public static final int ERROR_TRANSFER = -1;
    /** The address gave nothing. */
    public static final int ERROR_NOTHING = -3;

    public interface DownloadListener {
        void onDownloaded(TrackInfo2 trackInfo);

        /** The text is the address that could not be fetched; the code says why. */
        void onError(String text, int code);
    }

    private final Context context;

    public Downloader(Context context) {
        // Keeps the application context rather than the caller's, since the worker thread may
        // outlive an activity.
        this.context = context.getApplicationContext();
    }

    public void download(final String address, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Uri.parse(address).getLastPathSegment();
                // An address with no path segments has no file name, so it fails with
                // ERROR_NOTHING before any connection is made.
                if (name == null) {
                    listener.onError(address, ERROR_NOTHING);
                    return;
                }
                File file = new File(context.getCacheDir(), name);
                int code;
                try {
                    code = fetch(address, file);
                } catch (IOException e) {
                    code = ERROR_TRANSFER;
                }
                if (code == 0) {
                    listener.onDownloaded(new TrackInfo2(file));
                } else {
                    // Any failure removes whatever part of the file was written, so a failed
                    // download leaves no file behind.
                    file.delete();
                    listener.onError(address, code);
                }
            }
        }, "Downloader").start();
    }

    /** Returns 0 when the file holds what the address gave, or the error code. */
    private static int fetch(String address, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Integer division groups status codes by class: 200 to 299 give 2 and pass, while 404
            // gives 4 and returns ERROR_NOTHING.
            if (connection.getResponseCode() / 100 != 2) {
                return ERROR_NOTHING;
            }
            long length = 0;
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // length adds up the bytes written, so a 2xx reply with an empty body ends as
                // ERROR_NOTHING instead of an empty file.
                for (int n; (n = in.read(buffer)) != -1; length += n) {
                    out.write(buffer, 0, n);
                }
            }
            return length > 0 ? 0 : ERROR_NOTHING;
        } finally {
            // The finally block disconnects on every path, including the early return for a
            // non-2xx status.
            connection.disconnect();
        }
    }
}

/*
 * Keeps a capacity-bounded index from source key to CacheItem, backed by an insertion-ordered
 * LinkedHashMap. Its removeEldestEntry drops the earliest inserted key and, when that entry is
 * downloaded, deletes its file. All access to the entries goes through this object's monitor. The
 * status listener runs only after the lock is released, and the delete callback is read only when
 * a delete task reports. save writes the index as JSON through a temporary file, and load parses
 * such a file back over existing keys. createFileName and getDirectory give the file location that
 * AudioService also derives from a key.
 */
package com.brirenex.lguambontrbruoffln;

import android.content.Context;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The index of the audio cache: for each source address (the key), the cached file, whether it
 * is downloaded, its status and size. It is saved to and loaded from a file in the app's private
 * files. Past its capacity the eldest entry is dropped and its file deleted.
 */
public class AudioCacheMap {

    /** Reports the outcome of deletions the map starts itself. */
    public interface DeleteCallback {
        void onDeleteResult(String key, String path, boolean success);
    }

    /** No usable cache. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Volatile and read once per call into a local, so another thread can swap or clear it without
     * locking.
     */
    public volatile AudioCacheApi.StatusListener statusListener;
    public volatile DeleteCallback deleteCallback;

    /**
     * Guarded by this object's monitor: every access happens in a synchronized method or block,
     * and merge reads the other map's entries under that map's monitor.
     */
    private final Map<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // Uses insertion order, not access order: reading or re-putting a key does not move it, so
        // eviction is first in, first out. With capacity 2, putting a, b and then c evicts a.
        this.items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                // Only a downloaded entry has a file to remove, but the entry leaves the map
                // either way.
                if (eldest.getValue().downloaded) {
                    // Runs inside put, so the map's lock is held when the delete task starts.
                    deleteFile(eldest.getKey(), eldest.getValue().path);
                }
                return true;
            }
        };
    }

    private void deleteFile(final String key, final String path) {
        new FileDeleteTask(new FileDeleteTask.Callback() {
            @Override
            public void onResult(boolean result) {
                // Read when the result arrives, not when the delete began.
                DeleteCallback callback = deleteCallback;
                if (callback != null) {
                    callback.onDeleteResult(key, path, result);
                }
            }
        }).execute(path);
    }

    /**
     * Creates and stores an empty entry for an unknown key, so setters work on new keys. The
     * caller must hold the lock, and the put may evict the eldest entry; with capacity 0, that is
     * the entry just created.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Its callers release the lock first, so listener code never runs while this map's monitor is
     * held.
     */
    private void notifyStatus(String key, CacheItem.Status status) {
        AudioCacheApi.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    public void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).status = status;
        }
        // Notifies even when the status is unchanged, and creates the entry first if the key was
        // unknown.
        notifyStatus(key, status);
    }

    public synchronized CacheItem.Status getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.status : null;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    public synchronized boolean isDownloaded(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    /**
     * Returns an empty string, not null, for an unknown key.
     */
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    public synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    public synchronized String getFileName(String key) {
        CacheItem item = items.get(key);
        // Returns the last part of the stored path: '/x/audio/ab12.mp3' gives 'ab12.mp3'. It is
        // empty for an unknown key or an empty path.
        return item != null && !item.path.isEmpty() ? new File(item.path).getName() : "";
    }

    public synchronized void setFileName(String key, String name) {
        // Stores the full path under getDirectory(), so for a plain name n, setFileName(k, n) and
        // then getFileName(k) give back n.
        item(key).path = new File(getDirectory(), name).getPath();
    }

    /** The file name for a key: the same key always gets the same name. */
    public String createFileName(String key) {
        try {
            StringBuilder name = new StringBuilder();
            // Writes the SHA-1 digest of the key's UTF-8 bytes as hex. %02x formats each of the 20
            // bytes, negative ones as unsigned, as two lower-case digits, so the name always
            // starts with 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(
                    key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            String last = new File(key).getName();
            int dot = last.lastIndexOf('.');
            // Keeps a short extension from the key's last path part. For 'song.mp3', dot is 4 and
            // 8 - 4 = 4, so '.mp3' is appended. '.hidden' (dot 0) gets none, and so does
            // 'b.mp3?x=1' (9 - 1 = 8 > 5).
            if (dot > 0 && last.length() - dot <= 5) {
                name.append(last.substring(dot));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder of the cached files, on the shared storage. */
    public String getDirectory() {
        // Built from this class's package rather than a Context, so AudioService can rebuild the
        // same playback path from a key alone.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + AudioCacheMap.class.getPackage().getName() + "/files/audio").getPath();
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Returns the stored object itself, not a copy. An unknown key gets CacheItem.empty(), and
        // nothing is added to the map.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized void setSize(String key, int size) {
        item(key).size = size;
    }

    public void setSizeAndStatus(String key, int size, CacheItem.Status status) {
        // Both fields change during one hold of the lock, so no reader sees the new size with the
        // old status; one notification follows.
        synchronized (this) {
            CacheItem item = item(key);
            item.size = size;
            item.status = status;
        }
        notifyStatus(key, status);
    }

    /** Puts the other map's entries into this one; on the same key the other's entry wins. */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        // Copies under the other map's lock, then inserts under this one's, never holding both at
        // once, so two maps merging into each other at the same time cannot deadlock. The copy is
        // shallow, so afterwards both maps share the same CacheItem objects.
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            // Each put may evict an entry. Keys already present keep their place, and new ones go
            // to the end.
            items.putAll(copy);
        }
    }

    /** Writes the whole map to the file; a cancelled save leaves the file as it was. */
    public void save(Context context, String filename, CancelableTask task) throws IOException {
        JSONObject json = new JSONObject();
        try {
            // The JSON is built under the lock but written outside it, so file I/O does not block
            // other callers of the map.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    json.put(entry.getKey(), new JSONObject().put("path", item.path)
                            .put("downloaded", item.downloaded).put("status", item.status.name())
                            .put("size", item.size));
                }
            }
        } catch (JSONException e) {
            // JSON failures are rethrown as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        }
        if (task.isCancelled()) {
            return;
        }
        // Writing to a separate file first means a failure mid-write leaves the saved index as it
        // was; the rename then puts the finished file in place.
        String temporary = filename + ".tmp";
        try (FileOutputStream out = context.openFileOutput(temporary, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        File written = context.getFileStreamPath(temporary);
        if (task.isCancelled()) {
            // If cancelled after writing, the temporary file is removed and the old file is kept.
            written.delete();
            return;
        }
        // renameTo reports failure by returning false rather than throwing, so the failure has to
        // be raised here.
        if (!written.renameTo(context.getFileStreamPath(filename))) {
            throw new IOException("Cannot replace " + filename);
        }
    }

    /** Reads the file into this map; FileNotFoundException when there is none. */
    public void load(Context context, String filename, CancelableTask task) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // openFileInput throws FileNotFoundException when the file is missing, and callers tell
        // that apart from other errors.
        try (FileInputStream in = context.openFileInput(filename)) {
            byte[] buffer = new byte[8192];
            // Checked after each read: a chunk read just as the cancel arrives is dropped, and all
            // the bytes are discarded below.
            for (int n; (n = in.read(buffer)) != -1 && !task.isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
        }
        if (task.isCancelled()) {
            return;
        }
        // Entries put before a parse error stay in the map. Each put replaces any existing entry
        // for its key and may evict the eldest.
        try {
            JSONObject json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
            synchronized (this) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject saved = json.getJSONObject(key);
                    CacheItem item = new CacheItem();
                    item.path = saved.getString("path");
                    item.downloaded = saved.getBoolean("downloaded");
                    // An unknown status name makes valueOf throw IllegalArgumentException, which
                    // is reported below as an unreadable file.
                    item.status = CacheItem.Status.valueOf(saved.getString("status"));
                    item.size = saved.getInt("size");
                    items.put(key, item);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable cache file " + filename, e);
        }
    }
}

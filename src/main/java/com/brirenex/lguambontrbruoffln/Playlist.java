/*
 * A Playlist holds an id, a name, optional metadata and an ordered track list. PlaylistLoader
 * writes it as JSON to a private app file, wrapped together with a save time, and reads it back.
 * Its volatile state moves from PENDING to RUNNING and then to DONE, FAILED or CANCELLED.
 * PlaylistExpander collects AudioItems from parallel arrays, numbering each by its position, and
 * build returns a new Playlist unless cancel was called. The volatile fields let another thread
 * poll progress while the work runs.
 */
package com.brirenex.lguambontrbruoffln;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, name, metadata and tracks. {@link PlaylistLoader} stores it in the app's
 * private files with its save time; {@link PlaylistExpander} builds one from string arrays.
 */
public class Playlist {
    public final String id;
    public final String name;
    public String author;
    public String description;
    public String category;
    public String artwork;
    /**
     * The list itself is fixed, but its contents can change; the order is the playing order and is
     * kept through save and load.
     */
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Reads and writes one playlist file. */
    public static class PlaylistLoader {

        /**
         * state is public, so another thread can set CANCELLED. load checks for it before reading
         * and again after parsing.
         */
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        /** The save time of the file last read or written, in milliseconds. */
        public long timestamp;
        /**
         * Set by the constructor for save and replaced by a successful load; it stays null with
         * the no-argument constructor until then.
         */
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; FileNotFoundException when there is none. */
        public void load(Context context, String filename) throws IOException {
            // A cancelled loader does no I/O and keeps state CANCELLED.
            if (state == LoaderState.CANCELLED) {
                return;
            }
            state = LoaderState.RUNNING;
            try (FileInputStream in = context.openFileInput(filename)) {
                JSONObject read = new JSONObject(readAll(in));
                // Checked after parsing but before assigning, so a load cancelled at this point
                // keeps the previous timestamp and playlist.
                if (state == LoaderState.CANCELLED) {
                    return;
                }
                timestamp = read.getLong("timestamp");
                playlist = fromJson(read.getJSONObject("playlist"));
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Unreadable playlist file " + filename, e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        /** The playlist of the file that load read. */
        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        /** Writes the playlist given to the constructor, with the time of saving. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            // MODE_PRIVATE replaces any existing file of that name.
            try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                timestamp = System.currentTimeMillis();
                JSONObject file = new JSONObject().put("timestamp", timestamp)
                        .put("playlist", toJson(playlist));
                // Written as UTF-8 to match how readAll decodes the file.
                out.write(file.toString().getBytes(StandardCharsets.UTF_8));
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException(e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        private static Playlist fromJson(JSONObject data) throws JSONException {
            // id is required and getString throws when it is absent. The other text fields fall
            // back to null. Putting a null value removes the key, so null fields are left out on
            // save and come back as null here.
            Playlist playlist = new Playlist(data.getString("id"), data.optString("name", null));
            playlist.author = data.optString("author", null);
            playlist.description = data.optString("description", null);
            playlist.category = data.optString("category", null);
            playlist.artwork = data.optString("artwork", null);
            // tracks and each trackNumber are required, so a file without them fails to load.
            JSONArray tracks = data.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                playlist.tracks.add(new AudioItem(track.optString("title", null),
                        track.optString("description", null), track.optString("path", null),
                        track.optString("trackType", null), track.getInt("trackNumber")));
            }
            return playlist;
        }

        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.tracks) {
                tracks.put(new JSONObject().put("title", item.title)
                        .put("description", item.description).put("path", item.path)
                        .put("trackType", item.trackType).put("trackNumber", item.trackNumber));
            }
            return new JSONObject().put("id", playlist.id).put("name", playlist.name)
                    .put("author", playlist.author).put("description", playlist.description)
                    .put("category", playlist.category).put("artwork", playlist.artwork)
                    .put("tracks", tracks);
        }

        private static String readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded only once, after all of them are read, so a multibyte
            // character split across two buffers stays whole.
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Builds a new playlist, one track a file, from the four playlist string arrays. */
    public static class PlaylistExpander {
        public String author;
        public String description;
        public String category;
        public String artwork;

        private final String id;
        private final String name;
        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile boolean cancelled;
        private volatile boolean running;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * All four arrays are read at the same index up to files.length, so the other three must
         * be at least as long as files.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            running = true;
            // cancel is checked before each track, so a cancel stops the loop partway. The tracks
            // added so far stay, but build will return null.
            for (int i = 0; i < files.length && !cancelled; i++) {
                // The track number is the list size before adding, so numbers start at 0 and carry
                // on across calls. Calls with 3 files and then 2 files give the numbers 0 to 4.
                tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i],
                        tracks.size()));
            }
            return this;
        }

        /** The new playlist, or null when the expansion was cancelled. */
        public Playlist build() {
            // running is cleared even when build returns null.
            running = false;
            if (cancelled) {
                return null;
            }
            Playlist playlist = new Playlist(id, name);
            playlist.author = author;
            playlist.description = description;
            playlist.category = category;
            playlist.artwork = artwork;
            // The tracks are copied into the new playlist's own list, so calling build twice gives
            // two playlists that share the same AudioItem objects.
            playlist.tracks.addAll(tracks);
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * True only before any track is added. After build, an expander that never received a
         * track counts as pending again.
         */
        public boolean isPending() {
            return !running && !cancelled && tracks.isEmpty();
        }
    }
}

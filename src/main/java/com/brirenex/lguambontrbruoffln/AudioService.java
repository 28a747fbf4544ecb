/*
 * Runs as a started, unbound service that holds at most one MediaPlayer at a time. A PLAY intent
 * carries a track's address; the service recomputes that track's cached file path with
 * AudioCacheMap's naming rules and plays it, replacing any earlier player. Two static methods
 * replace the shared playlist reference without needing an instance.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the current playlist. The playlist services tell it which playlist that is;
 * a PLAY request, such as the audio cache's autoplay intent, plays the cached file of a track.
 */
public class AudioService extends Service {

    static final String ACTION_PLAY = "com.brirenex.lguambontrbruoffln.AudioService.action.PLAY";
    /** The track's address, the key of its cached file. */
    static final String EXTRA_KEY = "com.brirenex.lguambontrbruoffln.AudioService.extra.KEY";
    private static final String TAG = "AudioService";

    /**
     * Volatile, so a playlist set on one thread is seen by the others.
     */
    private static volatile Playlist playlist;

    MediaPlayer player;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            // A throwaway map, used only for getDirectory and createFileName, so the path matches
            // the name derived from the same key.
            AudioCacheMap cache = new AudioCacheMap();
            String key = intent.getStringExtra(EXTRA_KEY);
            play(new File(cache.getDirectory(), cache.createFileName(key)).getPath());
        }
        // The service is not restarted with a null intent after being killed, so a lost PLAY
        // request is not replayed.
        return START_NOT_STICKY;
    }

    private void play(String path) {
        // Releases the previous player first, so a new PLAY stops the track already playing.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare is synchronous, so the main thread waits until the file is ready to play.
            player.prepare();
            player.start();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Cannot play " + path, e);
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

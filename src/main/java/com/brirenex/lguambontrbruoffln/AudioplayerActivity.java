/*
 * Shows a playlist in a ListView and drives three services through intents and local broadcasts.
 * On creation it registers for its playlist service's replies and sends LOAD. A not-loaded reply
 * starts an empty playlist and sends EXPAND with the sample resource arrays; a loaded or expanded
 * reply copies the service's current playlist into the list. A tap records the track and asks
 * AudioCacheService for it with an autoplay intent for AudioService, and an already-in-cache reply
 * plays it directly. A long-press downloads the track through Downloader, and the subclass's
 * helpers fill the fields that trackInfoTexts hands to the info dialog.
 */
package com.brirenex.lguambontrbruoffln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A player screen: lists the tracks of its playlist, which its own playlist service loads, or
 * expands from the sample playlist and saves; a tap plays a track through the audio cache, a
 * long-press shows the track's info.
 * Every player screen extends it, handing it its playlist service and its own helpers.
 */
public abstract class AudioplayerActivity extends Activity {

    /**
     * The prefix of the extras the playlist services read and write; onPlaylistBroadcast compares
     * FILENAME and PLAYLIST_ID under it.
     */
    static final String EXTRA_PREFIX = "com.brirenex.lguambontrbruoffln.PlaylistManager.extra.";
    /** The prefix of the audio cache's actions and extras. */
    static final String CACHE_PREFIX = "com.example.lguambontrbruoffln.";
    /** Shows the six texts of a track's info. */
    static final int DIALOG_TRACK_INFO = 2;
    /** Shown while a track's info is fetched. */
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static final String TAG = "AudioplayerActivity";

    // Kept by this class's own helpers, AudioplayerActivity$16..$19.
    String downloadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    /**
     * The base trackInfoShown() returns this, and onCreateDialog builds dialog 2 only while it is
     * true.
     */
    boolean trackInfoDialogShown;

    protected ListView trackList;
    /**
     * Backs the adapter directly, so every change must be followed by notifyDataSetChanged. List
     * positions index straight into it.
     */
    private final List<AudioItem> tracks = new ArrayList<>();
    private ArrayAdapter<AudioItem> adapter;
    private BroadcastReceiver playlistReceiver;
    private BroadcastReceiver cacheReceiver;
    /** The address of the track last tapped. */
    private String playRequested;
    /** The texts dialog 2 shows. */
    private String[] shownTexts = new String[6];

    /** This screen's playlist service. */
    protected abstract Class<? extends IntentService> playlistService();

    /** Its action prefix, from the service's own static helper. */
    protected abstract String playlistActionPrefix();

    /** Its current playlist, through the service's own static helpers. */
    protected abstract Playlist currentPlaylist();

    /**
     * Replaces the service's current playlist; the not-loaded path calls it before asking for
     * EXPAND.
     */
    protected abstract void setCurrentPlaylist(Playlist playlist);

    // The four helpers; a screen with helpers of its own creates them instead.

    /** (a) Hands a track's downloaded file to the handler, or keeps the error text. */
    protected Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // Each call makes a new helper bound to this screen and this track, and requestTrackInfo
        // asks for one per request.
        return new AudioplayerActivity$16(this, item);
    }

    /** (b) Fills the info texts from the track's tags and shows dialog 2. */
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    /** (c) Fills the info texts from the track alone and shows dialog 2. */
    protected Runnable createTrackInfoFallback(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    /** (d) Closes dialog 3 and says the info could not be had. */
    protected Runnable createTrackInfoError() {
        return new AudioplayerActivity$19(this);
    }

    // What the helpers keep, handed on; a screen whose helpers keep them under other names
    // hands on its own.

    /** Title, artist, album, genre, comment and description, as the helpers set them. */
    protected String[] trackInfoTexts() {
        // Order matters: entry i fills the i-th view in onCreateDialog, so an override must return
        // at least six entries in the view order.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment,
                trackDescription};
    }

    /** Set by the helpers once the texts are ready for dialog 2. */
    protected boolean trackInfoShown() {
        return trackInfoDialogShown;
    }

    /** The error text the download listener kept. */
    protected String downloadErrorText() {
        return downloadError;
    }

    // The calls the helpers make.

    /** The handler: reads the downloaded file's tags and runs the callback on the main thread. */
    static void handleDownloadedTrackInfo(final AudioplayerActivity activity, final AudioItem item,
            TrackInfo2 downloaded) {
        // Tags are read on the thread that delivers the download, before switching to the main
        // thread. A null result means the tags could not be read.
        final TrackInfo tags = readTags(downloaded);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks the factory for a fresh callback, so a subclass's override is the one used.
                activity.createTrackInfoCallback(item).onTrackInfo(tags);
            }
        });
    }

    /** RESET: the texts of an earlier track are gone. */
    static void resetShownTexts(AudioplayerActivity activity) {
        // Six nulls, so a dialog built now shows empty views instead of the earlier track's texts.
        activity.shownTexts = new String[6];
    }

    /** UPDATE: takes the texts the helpers set. */
    static void updateShownTexts(AudioplayerActivity activity) {
        // trackInfoTexts builds a new array each time, so this is a snapshot: later changes to the
        // fields show only after another update.
        activity.shownTexts = activity.trackInfoTexts();
    }

    /** PREPARE: drops the dialog of an earlier track, so dialog 2 is built with the new texts. */
    static void dropTrackInfoDialog(AudioplayerActivity activity) {
        // An Activity keeps a managed dialog per id after its first onCreateDialog. Removing it
        // forces a rebuild from shownTexts on the next showDialog.
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackList = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tracks);
        trackList.setAdapter(adapter);
        trackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the tracks list one to one, because the adapter shows it
                // unfiltered.
                requestTrackInfo(tracks.get(position));
                return true;
            }
        });
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(tracks.get(position));
            }
        });
        setContentView(trackList);

        IntentFilter filter = new IntentFilter();
        // An intent whose category the filter lacks is not delivered, so broadcasts carrying
        // CATEGORY_DEFAULT need this line to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction(playlistActionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(playlistActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(playlistActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPlaylistBroadcast(intent);
            }
        };
        // Registered before LOAD is sent, so the reply cannot arrive before a receiver exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(playlistIntent("LOAD"));

        // A track already in the cache is not downloaded again, so its autoplay intent is not sent.
        IntentFilter cached = new IntentFilter(CACHE_PREFIX + "AudioCache.broadcast.ALREADY_IN_CACHE");
        cached.addCategory(Intent.CATEGORY_DEFAULT);
        cacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the track last tapped on this screen is played; broadcasts for other keys
                // are ignored.
                String key = intent.getStringExtra(CACHE_PREFIX + "extra.FROM_URI");
                if (key != null && key.equals(playRequested)) {
                    startService(playIntent(key));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, cached);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are dropped, so the destroyed screen gets no further broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        super.onDestroy();
    }

    /** The screen's own playlist file and id. */
    protected String playlistId() {
        // The simple class name, so each subclass has its own id and file, for example
        // 'Audioplayer_1594818737_84133ac1bf.playlist'.
        return getClass().getSimpleName();
    }

    protected String playlistFilename() {
        return playlistId() + ".playlist";
    }

    private Intent playlistIntent(String action) {
        // An explicit component with an action of the form prefix + 'action.' + LOAD or EXPAND;
        // every request names this screen's own file.
        return new Intent(playlistActionPrefix() + "action." + action, null, this, playlistService())
                .putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename());
    }

    private void onPlaylistBroadcast(Intent intent) {
        // Every registered action starts with the prefix, so stripping it leaves, for example,
        // 'broadcast.PLAYLIST_LOADED'.
        String broadcast = intent.getAction().substring(playlistActionPrefix().length());
        // A service may serve more than one screen: only this screen's file or playlist counts.
        if (broadcast.equals("broadcast.PLAYLIST_EXPANDED")
                ? !playlistId().equals(intent.getStringExtra(EXTRA_PREFIX + "PLAYLIST_ID"))
                : !playlistFilename().equals(intent.getStringExtra(EXTRA_PREFIX + "FILENAME"))) {
            return;
        }
        // No saved playlist: starts an empty one titled after the screen and has the service fill
        // it from the sample resource arrays and save it. An EXPANDED reply then takes the branch
        // below.
        if (broadcast.equals("broadcast.PLAYLIST_NOT_LOADED")) {
            setCurrentPlaylist(new Playlist(playlistId(), String.valueOf(getTitle())));
            startService(playlistIntent("EXPAND")
                    .putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files)
                    .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles)
                    .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                    .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                    .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
        } else {
            // LOADED and EXPANDED both replace the whole list with the service's current playlist.
            tracks.clear();
            tracks.addAll(currentPlaylist().tracks);
            adapter.notifyDataSetChanged();
        }
    }

    private Intent playIntent(String key) {
        return new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
                .putExtra(AudioService.EXTRA_KEY, key);
    }

    /** Asks the audio cache for the track's file; AudioService plays it once it is there. */
    protected void play(AudioItem item) {
        // Remembered so that the ALREADY_IN_CACHE receiver plays only this track.
        playRequested = item.path;
        // The request code is the track number. Pending intents match on request code and intent
        // but not on extras, so tracks with the same number share one, and FLAG_UPDATE_CURRENT
        // puts the latest key in it. FLAG_IMMUTABLE keeps the receiver from changing it.
        PendingIntent autoplay = PendingIntent.getService(this, item.trackNumber,
                playIntent(item.path), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        startService(new Intent(CACHE_PREFIX + "AudioCache.action.DOWNLOAD", null, this,
                AudioCacheService.class)
                .putExtra(CACHE_PREFIX + "extra.FROM_URI", item.path)
                .putExtra(CACHE_PREFIX + "extra.AUTOPLAY", true)
                .putExtra(CACHE_PREFIX + "extra.AUTOPLAY_INTENT", autoplay));
    }

    /** Fetches the track's file to read its tags; a track with no address shows what it has. */
    protected void requestTrackInfo(AudioItem item) {
        // With nothing to download, the fallback runs at once on this thread and no progress
        // dialog is shown.
        if (item.path == null || item.path.isEmpty()) {
            createTrackInfoFallback(item).run();
            return;
        }
        showDialog(DIALOG_GETTING_TRACK_INFO);
        final Downloader.DownloadListener listener = createDownloadListener(item);
        // The wrapper forwards both results to the helper and adds the log line and the error
        // runnable.
        new Downloader(this).download(item.path, new Downloader.DownloadListener() {
            @Override
            public void onDownloaded(TrackInfo2 trackInfo) {
                listener.onDownloaded(trackInfo);
            }

            @Override
            public void onError(String text, int code) {
                listener.onError(text, code);
                // Logged after forwarding, because the helper is what stores the error text that
                // downloadErrorText reads.
                Log.w(TAG, "No track info: " + downloadErrorText() + " (" + code + ")");
                // runOnUiThread runs the runnable at once on the main thread, or posts it there
                // from any other thread.
                runOnUiThread(createTrackInfoError());
            }
        });
    }

    private static TrackInfo readTags(TrackInfo2 downloaded) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a path it cannot open, and the
            // catch below handles it.
            retriever.setDataSource(downloaded.file.getPath());
            return new TrackInfo(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        } catch (RuntimeException e) {
            // Not a file whose tags can be read: the callback shows what the track itself has.
            return null;
        } finally {
            // Caught here so a failing release cannot replace the value already chosen for return.
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "Releasing the retriever", e);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        // Built only once the helpers mark the texts ready; otherwise the superclass handles the
        // id.
        if (id == DIALOG_TRACK_INFO && trackInfoShown()) {
            View view = getLayoutInflater().inflate(R.layout.track_info, null);
            int[] ids = {R.id.track_title, R.id.track_artist, R.id.track_album, R.id.track_genre,
                    R.id.track_comment, R.id.track_description};
            // View i gets text i, so shownTexts must follow the id order above.
            for (int i = 0; i < ids.length; i++) {
                ((TextView) view.findViewById(ids[i])).setText(shownTexts[i]);
            }
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(view)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }
}

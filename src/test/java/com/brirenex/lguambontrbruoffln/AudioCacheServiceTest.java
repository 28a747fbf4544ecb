/*
 * Robolectric tests of AudioCacheService, driven by its action intents and observed through its
 * local broadcasts. setUp mounts external storage, has Screens serve a tagged track, and records
 * every broadcast of six kinds in order. received strips the prefix so assertions compare bare
 * names. Each test calls onStartCommand and then Screens.runStartedServices, so started work
 * finishes before the assertions. The tests cover caching and cache hits, failures and
 * cancellation, saving and reloading a cache file, deletion, recording through AudioCacheUpdater,
 * and playing a cached file from the main screen.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Must match the prefix that the services build their actions and extras from.
     */
    private static final String PREFIX = "com.example.lguambontrbruoffln.";

    private Application app;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow reports external storage as mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.serveTaggedMorningTrack();
        IntentFilter filter = new IntentFilter();
        // The filter must list CATEGORY_DEFAULT, or a broadcast carrying that category would not
        // match it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcasts of other kinds are not recorded, so received lists only these six kinds.
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR",
                "SAVED", "LOADED"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    private List<String> received() {
        List<String> names = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // For example, the action ending in "AudioCache.broadcast.DOWNLOADED" becomes
            // "DOWNLOADED".
            names.add(intent.getAction().substring((PREFIX + "AudioCache.broadcast.").length()));
        }
        return names;
    }

    private static Intent action(String name) {
        return new Intent(PREFIX + "AudioCache.action." + name);
    }

    private Intent download(String key) {
        // The autoplay PendingIntent asks AudioService to play the same key, so the test can check
        // it was sent after the download.
        Intent autoplay = new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_KEY, key);
        return action("DOWNLOAD").putExtra(PREFIX + "extra.FROM_URI", key)
                .putExtra(PREFIX + "extra.AUTOPLAY", true)
                .putExtra(PREFIX + "extra.AUTOPLAY_INTENT", PendingIntent.getService(app, 0,
                        autoplay, PendingIntent.FLAG_IMMUTABLE));
    }

    /** A service that has downloaded the morning track. */
    private AudioCacheService downloaded() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // The intent is passed straight to onStartCommand, then the services it started are run to
        // completion.
        service.onStartCommand(download(Screens.MORNING), 0, 1);
        List<Intent> run = Screens.runStartedServices();
        assertTrue(received().contains("DOWNLOADED"));
        // The last service started is AudioService, which shows the autoplay intent was sent once
        // the download finished.
        assertEquals(AudioService.class.getName(),
                run.get(run.size() - 1).getComponent().getClassName());
        // Cleared so each test's assertions see only broadcasts sent after this setup.
        broadcasts.clear();
        return service;
    }

    @Test
    public void downloadCachesTheFileAndSendsTheAutoplayIntentThenHitsTheCache() throws Exception {
        AudioCacheService service = downloaded();
        File cached = new File(service.getFilePath(Screens.MORNING));
        assertTrue(cached.exists());
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(Screens.MORNING).status);
        assertTrue(service.isDownloaded(Screens.MORNING));

        // A second download of the same key sends only ALREADY_IN_CACHE and leaves foreground,
        // with no new download.
        service.onStartCommand(download(Screens.MORNING), 0, 1);
        Screens.runStartedServices();
        assertEquals(List.of("ALREADY_IN_CACHE"), received());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Given a file name only now, the cache keeps what it holds.
        service.switchCurrentFile("named.cache");
        assertTrue(service.isDownloaded(Screens.MORNING));
    }

    @Test
    public void downloadsThatFailOrAreCancelledEndWithoutAFile() {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // RIVER ends in exactly one ERROR broadcast, with the item's status set to ERROR.
        service.onStartCommand(download(Screens.RIVER), 0, 1);
        Screens.runStartedServices();
        assertEquals(List.of("ERROR"), received());
        assertEquals(CacheItem.Status.ERROR, service.getItem(Screens.RIVER).status);

        String page = "http://localhost:" + Screens.PORT + "/tracks/page.html";
        // A page that is served but is not audio also ends in ERROR and leaves no file at its
        // cache path.
        Screens.FILES.put("/tracks/page.html", "<html>not audio</html>".getBytes());
        broadcasts.clear();
        service.onStartCommand(download(page), 0, 1);
        Screens.runStartedServices();
        assertEquals(List.of("ERROR"), received());
        assertFalse(new File(service.getFilePath(page)).exists());

        // Cancelling before the queued services run leaves the item CANCELLED, not downloaded, and
        // with no file.
        service.download(Screens.MORNING);
        service.cancelDownload(Screens.MORNING);
        Screens.runStartedServices();
        assertEquals(CacheItem.Status.CANCELLED, service.getItem(Screens.MORNING).status);
        assertFalse(service.isDownloaded(Screens.MORNING));
        assertFalse(new File(service.getFilePath(Screens.MORNING)).exists());
    }

    @Test
    public void aSavedCacheIsFoundDownloadedByANewServiceInstance() {
        AudioCacheService service = downloaded();
        service.onStartCommand(action("SAVE_CACHE").putExtra(PREFIX + "extra.FILENAME", "tracks.cache"),
                0, 1);
        Screens.runStartedServices();
        assertEquals(List.of("SAVED"), received());
        AudioCacheService.registerCacheMap("tracks.cache", null);

        // A separate instance must find the download only through the saved file.
        AudioCacheService again = Robolectric.buildService(AudioCacheService.class).create().get();
        again.onStartCommand(action("LOAD_CACHE").putExtra(PREFIX + "extra.FILENAME", "tracks.cache"),
                0, 1);
        Screens.runStartedServices();
        // The instance is switched to the loaded file name before the download is queried.
        again.switchCurrentFile("tracks.cache");
        assertTrue(again.isDownloaded(Screens.MORNING));
        assertTrue(new File(again.getFilePath(Screens.MORNING)).exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        AudioCacheService service = downloaded();
        File cached = new File(service.getFilePath(Screens.MORNING));
        service.onStartCommand(action("DELETE").putExtra(PREFIX + "extra.FROM_URI", Screens.MORNING),
                0, 1);
        // The deletion finishes on another thread, so the test waits for the DELETED broadcast.
        Screens.waitFor(() -> received().contains("DELETED"));
        assertFalse(cached.exists());
        assertFalse(service.isDownloaded(Screens.MORNING));

        // A deletion that ends after the service is destroyed is still reported.
        AudioCacheService other = downloaded();
        // The deletion is started and the service destroyed before the result comes back.
        other.deleteDownload(Screens.MORNING);
        other.onDestroy();
        Screens.waitFor(() -> received().contains("DELETED"));
        assertFalse(cached.exists());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedThroughTheUpdater() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.switchCurrentFile("first.cache");
        service.download(Screens.MORNING);
        // The current file changes while the download is still queued, so its result belongs to
        // first.cache, not to the current map.
        service.switchCurrentFile("second.cache");
        List<Intent> run = Screens.runStartedServices();
        // The last service started is AudioCacheUpdater, which recorded the download into
        // first.cache.
        assertEquals(AudioCacheUpdater.class.getName(),
                run.get(run.size() - 1).getComponent().getClassName());
        assertTrue(received().contains("DOWNLOADED"));

        AudioCacheMap first = new AudioCacheMap();
        // Reading first.cache straight from disk shows the download was recorded with a path
        // inside the service's cache directory.
        first.load(app, "first.cache", new CancelFlag());
        assertTrue(first.isDownloaded(Screens.MORNING));
        assertEquals(service.getCacheDirectory(), new File(first.getPath(Screens.MORNING)).getParent());
    }

    @Test
    public void aTapOnATrackPlaysItsCachedFile() throws Exception {
        Audioplayer_Main screen = Screens.openFromDashboard(Audioplayer_Main.class);
        // The expected path is built from a fresh AudioCacheMap's directory and file name for the
        // key.
        String cached = new File(new AudioCacheMap().getDirectory(),
                new AudioCacheMap().createFileName(Screens.MORNING)).getPath();
        // ShadowMediaPlayer needs media info for a data source before it will play it; here the
        // duration is 60000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ListView list = screen.trackList;
        // A click on the first row of the main screen's track list starts playback of that track.
        list.performItemClick(null, 0, 0);
        Screens.runStartedServices();
        // The player of the running AudioService must hold the cached file's path and be playing.
        MediaPlayer player = Screens.running(AudioService.class).player;
        assertEquals(DataSource.toDataSource(cached), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }
}

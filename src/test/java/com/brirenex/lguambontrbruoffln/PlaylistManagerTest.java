/*
 * Exercises PlaylistManager and every other playlist service through PlaylistServices, which
 * starts a service instance with an intent and returns the names of the local broadcasts it sent.
 * Expanding the resource arrays into a playlist and saving it must write a file that a later load
 * reads back in full. Loads that find the file too old, missing or unreadable all send the same
 * broadcast with different statuses. An expand with no current playlist, a save with no file name,
 * and a CANCEL sent to a running instance before its next intent each report an ERROR broadcast.
 * The last two tests repeat this over each class named in PLAYLIST_SERVICES, found by name.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Relative to the application's files directory; most tests save to it and load from it.
     */
    private static final String FILE = "main.playlist";

    private Application app;
    private PlaylistServices manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new PlaylistServices(app, PlaylistManager.class);
        // Every test starts with this current playlist, so a save has something to write and the
        // load checks can compare its id and name.
        manager.setCurrent(new Playlist("main", "Main playlist"));
    }

    private void expandAndSave() {
        // With SAVE_AFTER_EXPANDING set, one intent must give both broadcasts in this order; the
        // names come back with the service's prefix stripped.
        assertEquals(Arrays.asList("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"),
                manager.handle(manager.expandWithSave(FILE)));
    }

    @Test
    public void expandWithSaveWritesTheTracksAndLoadReadsThemBack() throws Exception {
        expandAndSave();
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), FILE).toPath()));
        // The saved text is passed as the message, so a failure shows the whole file contents.
        assertTrue(saved, saved.contains("\"River\"") && saved.contains("river.mp3"));

        // With no current playlist left, the id, name and tracks checked below can only have come
        // from the file.
        manager.setCurrent(null);
        assertEquals(Arrays.asList("broadcast.PLAYLIST_LOADED"), manager.handle(manager.load(FILE)));
        Playlist loaded = manager.current();
        assertEquals("main", loaded.id);
        assertEquals("Main playlist", loaded.name);
        assertEquals(3, loaded.tracks.size());
        assertEquals("River", loaded.tracks.get(1).title);
        assertEquals("Second sample track", loaded.tracks.get(1).description);
        assertEquals("http://localhost:47813/tracks/river.mp3", loaded.tracks.get(1).path);
        // The track at index 1 has trackNumber 1, so track numbers match list positions counting
        // from 0.
        assertEquals(1, loaded.tracks.get(1).trackNumber);
    }

    @Test
    public void loadFailuresAreToldApart() throws Exception {
        expandAndSave();
        // Sleeping 20 ms makes the saved file older than the 5 ms MAX_AGE_MILLISECS given next, so
        // the load must call it STALE.
        Thread.sleep(20);
        Intent stale = manager.load(FILE).putExtra(PlaylistServices.EXTRA + "MAX_AGE_MILLISECS", 5L);
        // The three failing loads all send PLAYLIST_NOT_LOADED; only the STATUS extra of the first
        // broadcast tells them apart.
        assertEquals(Arrays.asList("broadcast.PLAYLIST_NOT_LOADED"), manager.handle(stale));
        assertEquals("STALE", manager.status(0));

        assertEquals(Arrays.asList("broadcast.PLAYLIST_NOT_LOADED"),
                manager.handle(manager.load("missing.playlist")));
        assertEquals("NOT_FOUND", manager.status(0));

        // The file exists but holds cut-off JSON, so the load must fail with ERROR_LOADING rather
        // than NOT_FOUND.
        Files.write(new File(app.getFilesDir(), "broken.playlist").toPath(), "{\"timestamp\"".getBytes());
        assertEquals(Arrays.asList("broadcast.PLAYLIST_NOT_LOADED"),
                manager.handle(manager.load("broken.playlist")));
        assertEquals("ERROR_LOADING", manager.status(0));

        // A LOAD with no FILENAME extra sends ERROR instead of PLAYLIST_NOT_LOADED, yet still with
        // ERROR_LOADING as its status.
        assertEquals(Arrays.asList("broadcast.ERROR"), manager.handle(manager.action("LOAD")));
        assertEquals("ERROR_LOADING", manager.status(0));
    }

    @Test
    public void expandAndSaveWithoutWhatTheyNeedReportErrors() {
        manager.setCurrent(null);
        assertEquals(Arrays.asList("broadcast.ERROR"), manager.handle(manager.expandWithSave(FILE)));
        assertEquals("ERROR_EXPANDING", manager.status(0));

        manager.setCurrent(new Playlist("main", "Main playlist"));
        // SAVE is sent without a FILENAME extra while a playlist is set, so the missing file name
        // alone causes ERROR_SAVING.
        assertEquals(Arrays.asList("broadcast.ERROR"), manager.handle(manager.action("SAVE")));
        assertEquals("ERROR_SAVING", manager.status(0));
    }

    @Test
    public void cancelDuringALoadGivesCancelledLoading() {
        expandAndSave();
        // The cancel and the load must reach the same instance, so the test builds it here and
        // uses the two-argument handle; handle(Intent) would build a fresh instance that never saw
        // the cancel.
        IntentService service = Robolectric.buildService(PlaylistManager.class).create().get();
        service.onStartCommand(manager.action("CANCEL"), 0, 1);
        // The CANCEL was queued first, so the load ends in ERROR with CANCELLED_LOADING instead of
        // PLAYLIST_LOADED.
        assertEquals(Arrays.asList("broadcast.ERROR"), manager.handle(service, manager.load(FILE)));
        assertEquals("CANCELLED_LOADING", manager.status(0));
    }

    /** The named playlist service, with a current playlist of its own. */
    private PlaylistServices withItsOwnPlaylist(String name) throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException for a listed name with no class in
        // PlaylistManager's package, which fails the test.
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>)
                Class.forName(PlaylistManager.class.getPackage().getName() + "." + name);
        PlaylistServices service = new PlaylistServices(app, type);
        // The playlist is named after its class, so the later name check shows that each service
        // loaded its own save.
        service.setCurrent(new Playlist(name, "Playlist of " + name));
        return service;
    }

    @Test
    public void aCancelBeforeAQueuedExpandIsReportedOnceByEveryService() throws Exception {
        // The list is copied because Arrays.asList is fixed-size and add would throw
        // UnsupportedOperationException.
        List<String> names = new ArrayList<>(Arrays.asList(PLAYLIST_SERVICES));
        names.add(PlaylistManager.class.getSimpleName());
        for (String name : names) {
            PlaylistServices service = withItsOwnPlaylist(name);
            IntentService running = Robolectric.buildService(service.type).create().get();
            running.onStartCommand(service.action("CANCEL"), 0, 1);
            // The service name is the assertion message, so a failure names its class, and it is
            // also the file name, so each service saves to a file of its own.
            assertEquals(name, Arrays.asList("broadcast.ERROR"),
                    service.handle(running, service.expandWithSave(name)));
            assertEquals(name, "CANCELLED_EXPANDING", service.status(0));
        }
    }

    @Test
    public void everyOtherPlaylistServiceExpandsSavesAndLoads() throws Exception {
        // PlaylistManager is not in PLAYLIST_SERVICES, so this loop covers only the other copies;
        // the first test covers PlaylistManager itself.
        for (String name : PLAYLIST_SERVICES) {
            PlaylistServices service = withItsOwnPlaylist(name);
            List<String> expanded = service.handle(service.expandWithSave(name));
            assertEquals(name, Arrays.asList("broadcast.PLAYLIST_EXPANDED",
                    "broadcast.PLAYLIST_SAVED"), expanded);
            service.setCurrent(null);
            assertEquals(name, Arrays.asList("broadcast.PLAYLIST_LOADED"),
                    service.handle(service.load(name)));
            // The same three resource arrays are expanded for every service, so each one must load
            // three tracks.
            assertEquals(name, 3, service.current().tracks.size());
            assertEquals(name, "Playlist of " + name, service.current().name);
        }
    }

    /**
     * Simple class names, resolved in PlaylistManager's package by withItsOwnPlaylist and shared
     * by the two loop tests.
     */
    static final String[] PLAYLIST_SERVICES = {
            "AudioplayerPlaylistManager",
            "Audioplayer_1594818737_84133ac1bf_PlaylistManager",
            "Audioplayer_1594818851_d1f93b74a2_PlaylistManager",
            "Audioplayer_1594818918_98216583d8_PlaylistManager",
            "Audioplayer_1594818968_2a4e18c22e_PlaylistManager",
            "Audioplayer_1594819016_479a0c28f1_PlaylistManager",
            "Audioplayer_1594819064_d86bdf6450_PlaylistManager",
            "Audioplayer_1594819109_0f1a6a1c7a_PlaylistManager",
            "Audioplayer_1594819274_31f5afd755_PlaylistManager",
            "Audioplayer_1594819321_602ea6e05d_PlaylistManager",
            "Audioplayer_1594819380_fe194d7a64_PlaylistManager",
            "Audioplayer_1594819427_1f132572c6_PlaylistManager",
            "Audioplayer_1594819474_42c4796e2d_PlaylistManager",
            "Audioplayer_1594819521_6bb828ef01_PlaylistManager",
            "Audioplayer_1594819569_d21156d05b_PlaylistManager",
            "Audioplayer_1594819625_7eee2213e5_PlaylistManager",
            "Audioplayer_1594819693_be7781a3b6_PlaylistManager",
            "Audioplayer_1594819743_b356606947_PlaylistManager",
            "Audioplayer_1594819798_cf389460e3_PlaylistManager",
            "Audioplayer_1594819843_eedf4af114_PlaylistManager",
            "Audioplayer_1594819910_015eec7184_PlaylistManager",
            "Audioplayer_1594820058_a64718dfdd_PlaylistManager",
            "Audioplayer_1594820124_ea651d1d66_PlaylistManager",
            "Audioplayer_1594820194_8755de4a0c_PlaylistManager",
            "Audioplayer_1594820546_7cfa3f69a4_PlaylistManager",
            "Audioplayer_1594820660_1d0af17586_PlaylistManager",
            "Audioplayer_1594820726_24697354ee_PlaylistManager",
            "Audioplayer_1594820788_e17717e97d_PlaylistManager",
            "Audioplayer_1594820848_8d84a1fb33_PlaylistManager",
            "Audioplayer_1594820922_40e962701f_PlaylistManager",
            "Audioplayer_1594820987_ad89b71dd0_PlaylistManager",
            "Audioplayer_1594821046_2a96ab4fb6_PlaylistManager",
            "Audioplayer_1594821109_6a4ad001e4_PlaylistManager",
            "Audioplayer_1594821171_c2b545a814_PlaylistManager",
            "Audioplayer_1594821247_a86fe431d6_PlaylistManager",
            "Audioplayer_1594821304_acfdf0f7d2_PlaylistManager",
            "Audioplayer_1594821365_1cd255b7d3_PlaylistManager",
            "Audioplayer_1594821435_44c5461fa2_PlaylistManager",
            "Audioplayer_1594821592_0d6bc636c4_PlaylistManager",
            "Audioplayer_1594821648_407645bf6a_PlaylistManager",
            "Audioplayer_1594821709_0758d26674_PlaylistManager",
            "Audioplayer_1594822646_8de1671671_PlaylistManager",
            "Audioplayer_1594822776_8694106173_PlaylistManager",
            "Audioplayer_1594822850_2908f63497_PlaylistManager",
            "Audioplayer_1594822984_496a46e749_PlaylistManager",
            "Audioplayer_1594823052_93ea66b295_PlaylistManager",
            "Audioplayer_1594823165_35048a720d_PlaylistManager",
            "Audioplayer_1594823235_ba25ba5b30_PlaylistManager",
            "Audioplayer_Service_PlaylistManager",
    };
}

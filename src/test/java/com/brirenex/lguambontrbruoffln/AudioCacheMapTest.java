/*
 * Robolectric tests of AudioCacheMap. The first shows that a map with capacity two drops its
 * eldest entry and deletes that entry's file when a third key arrives. The second shows that a
 * save whose flag is already cancelled leaves the earlier saved file unchanged on reload.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {

    @Test
    public void pastItsCapacityTheEldestEntryGoesWithItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> deleted = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(2,
                (key, path, success) -> deleted.add(key + " " + success));
        File eldest = new File(app.getCacheDir(), "first.mp3");
        assertTrue(eldest.createNewFile());
        map.setPath("first", eldest.getPath());
        map.setDownloaded("first", true);
        map.setStatus("second", CacheItem.Status.QUEUED);
        map.setStatus("third", CacheItem.Status.QUEUED);

        // The eviction is reported asynchronously, so the test waits for the first report before
        // checking.
        Screens.waitFor(() -> !deleted.isEmpty());
        // Only the eldest key goes: the third key makes the size 3, one over the capacity of 2, so
        // "second" stays.
        assertEquals(List.of("first true"), deleted);
        assertFalse(eldest.exists());
        assertFalse(map.contains("first"));
        assertTrue(map.contains("third"));
    }

    @Test
    public void aCancelledSaveLeavesTheSavedFileAsItWas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioCacheMap map = new AudioCacheMap();
        map.setDownloaded("saved", true);
        map.save(app, "index.cache", new CancelFlag());

        // The in-memory entry now differs from the file, so reading true back proves the second
        // save wrote nothing.
        map.setDownloaded("saved", false);
        CancelFlag cancelled = new CancelFlag();
        // Cancelled before save starts, so no write may happen at all.
        cancelled.cancel();
        map.save(app, "index.cache", cancelled);

        AudioCacheMap read = new AudioCacheMap();
        read.load(app, "index.cache", new CancelFlag());
        assertTrue(read.isDownloaded("saved"));
    }
}

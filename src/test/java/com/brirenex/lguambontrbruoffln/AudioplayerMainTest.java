/*
 * Checks the main audio player screen under Robolectric after Screens.serveTaggedMorningTrack has
 * run in setUp. Opening the screen from the dashboard must list three tracks and save them as a
 * playlist file, and opening it a second time must read that file back without rewriting it.
 * Asking for a track's information either shows a dialog filled from the track and its file tags,
 * or shows a toast and keeps the failing address in trackInfoError. Every test reaches the screen
 * through Screens.openFromDashboard, so they all see the same saved playlist file.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerMainTest {

    @Before
    public void setUp() throws Exception {
        Screens.serveTaggedMorningTrack();
    }

    /**
     * A missing id makes findViewById return null and the call throw, and a view that is not a
     * TextView fails the cast, so either case fails the test rather than returning empty text.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenExpandsSavesListsThenLoadsItsPlaylist() {
        Audioplayer_Main screen = Screens.openFromDashboard(Audioplayer_Main.class);
        ListView list = screen.trackList;
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Morning", list.getAdapter().getItem(0).toString());
        // The screen saves under its own files directory, with its class name plus ".playlist" as
        // the file name, and the first opening must already have written it.
        File saved = new File(screen.getFilesDir(), "Audioplayer_Main.playlist");
        assertTrue(saved.exists());

        // Opened again, the saved file is loaded: its time of saving stays.
        long savedAt = saved.lastModified();
        // If the playlist were still held in memory, the second opening could reuse it, and the
        // unchanged time of saving would prove nothing about the file.
        PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_Main again = Screens.openFromDashboard(Audioplayer_Main.class);
        assertEquals(3, again.trackList.getAdapter().getCount());
        assertEquals(savedAt, saved.lastModified());
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(again));
    }

    @Test
    public void longPressShowsTheTrackTitleAndTheFileTags() throws Exception {
        Audioplayer_Main screen = Screens.openFromDashboard(Audioplayer_Main.class);
        ListView list = screen.trackList;
        // The listener is called directly, as a long press would call it, with a null view;
        // position 0 is the "Morning" row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The tags are not ready when the listener returns, so the test waits for tagEditorPending
        // before it reads the latest dialog.
        Screens.waitFor(() -> screen.tagEditorPending);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Morning", text(dialog, R.id.track_title));
        assertEquals("Dawn Quartet", text(dialog, R.id.track_artist));
        assertEquals("First Light", text(dialog, R.id.track_album));
        assertEquals("Ambient", text(dialog, R.id.track_genre));
        assertEquals(Screens.MORNING, text(dialog, R.id.track_description));
    }

    @Test
    public void anAddressThatAnswers404ShowsTheToastAndNoInfo() throws Exception {
        Audioplayer_Main screen = Screens.openFromDashboard(Audioplayer_Main.class);
        ListView list = screen.trackList;
        // Position 1 is the second row, whose address gives the 404 named in the test.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.unable_to_get_track_info),
                ShadowToast.getTextOfLatestToast());
        // After the failure nothing is pending and neither dialog was ever created; only
        // trackInfoError, which equals Screens.RIVER, records what went wrong.
        assertFalse(screen.tagEditorPending);
        assertEquals(Screens.RIVER, screen.trackInfoError);
        assertNull(shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO));
        assertNull(shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_GETTING_TRACK_INFO));
    }

    @Test
    public void aTrackWithNoAddressShowsWhatItHasAndAnUnreachableOneIsKept() throws Exception {
        Audioplayer_Main screen = Screens.openFromDashboard(Audioplayer_Main.class);
        // The address, the third argument, is null, so the dialog is already showing when
        // requestTrackInfo returns and no waitFor is needed; the artist field is left empty.
        screen.requestTrackInfo(new AudioItem("Unknown", "No file", null, "audio", 7));
        Dialog dialog = shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO);
        assertTrue(dialog.isShowing());
        assertEquals("Unknown", text(dialog, R.id.track_title));
        assertEquals("", text(dialog, R.id.track_artist));

        // Nothing listens on port 1: the transfer fails (-1) and its address is kept.
        String unreachable = "http://localhost:1/tracks/gone.mp3";
        screen.requestTrackInfo(new AudioItem("Gone", null, unreachable, "audio", 8));
        // The same screen is reused, so each failing request is recognised only by a new toast
        // appearing.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(unreachable, screen.trackInfoError);

        // An address with no file name gives nothing to fetch into: it is kept (-3).
        ShadowToast.reset();
        String noName = "http://localhost:" + Screens.PORT + "/";
        screen.requestTrackInfo(new AudioItem("Root", null, noName, "audio", 9));
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(noName, screen.trackInfoError);
    }
}

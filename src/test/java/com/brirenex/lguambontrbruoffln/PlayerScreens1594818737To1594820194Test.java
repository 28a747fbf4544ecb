/*
 * Checks the player screens under Robolectric, each opened from the dashboard against a loopback
 * server that serves only the morning track. The first test runs the shared check on every screen
 * class in turn after one setup; the second follows a single screen through a long press on the
 * first track to its info dialog and checks which tag lands in which text.
 */
package com.brirenex.lguambontrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreens1594818737To1594820194Test {

    @Test
    public void eachScreenOpensWithItsPlaylistAndShowsTrackInfo() throws Exception {
        // One setup serves all the screens below: it clears the broadcast manager singleton,
        // starts the server once and gives tags to the cached morning.mp3 path, so each screen
        // that caches the track reads the same tags.
        Screens.serveTaggedMorningTrack();
        // Each call asserts three playlist entries and the artist tag somewhere in the info dialog
        // for entry 0. For entry 1, which answers 404, it asserts the error toast and that the
        // river address is kept; failures name the class.
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594818737_84133ac1bf.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594818851_d1f93b74a2.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594818918_98216583d8.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594818968_2a4e18c22e.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819016_479a0c28f1.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819064_d86bdf6450.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819109_0f1a6a1c7a.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819274_31f5afd755.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819321_602ea6e05d.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819380_fe194d7a64.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819427_1f132572c6.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819474_42c4796e2d.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819521_6bb828ef01.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819569_d21156d05b.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819625_7eee2213e5.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819693_be7781a3b6.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819743_b356606947.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819798_cf389460e3.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819843_eedf4af114.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819910_015eec7184.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594819989_847571d618.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820058_a64718dfdd.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820124_ea651d1d66.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820194_8755de4a0c.class);
    }

    @Test
    public void aScreenThatKeepsATrackNameShowsTheTitleTagAsIt() throws Exception {
        Screens.serveTaggedMorningTrack();
        Audioplayer_1594818851_d1f93b74a2 screen =
                Screens.openFromDashboard(Audioplayer_1594818851_d1f93b74a2.class);
        ListView list = screen.trackList;
        // Position 0 is the served morning track; no row view is passed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The info is read off the main thread, so the flag is polled while the main looper idles,
        // for at most 500 tries of 10 ms.
        Screens.waitFor(() -> screen.trackInfoReady);
        Dialog dialog = shadowOf(screen).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO);
        // The screen's second text is the name, its third the artist.
        assertEquals("Morning Song",
                ((TextView) dialog.findViewById(R.id.track_artist)).getText().toString());
        assertEquals("Dawn Quartet",
                ((TextView) dialog.findViewById(R.id.track_album)).getText().toString());
    }
}

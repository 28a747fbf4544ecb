/*
 * Runs Screens.opensWithItsPlaylistAndTrackInfo on each player screen class of this second group,
 * in the order listed, after one call to Screens.serveTaggedMorningTrack. Every screen is checked
 * in the same single test method, so the first failing assertion ends it and leaves the screens
 * after it unchecked in that run. Each call passes only the class, so all the screens in the group
 * get identical checks of their playlist and track information.
 */
package com.brirenex.lguambontrbruoffln;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreens1594820546To1594823235Test {

    @Test
    public void eachScreenOpensWithItsPlaylistAndShowsTrackInfo() throws Exception {
        // Called once, before any screen opens; it is not in a @Before, so it must stay first in
        // this method.
        Screens.serveTaggedMorningTrack();
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820546_7cfa3f69a4.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820604_9fbcfb3869.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820660_1d0af17586.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820726_24697354ee.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820788_e17717e97d.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820848_8d84a1fb33.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820922_40e962701f.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594820987_ad89b71dd0.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821046_2a96ab4fb6.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821109_6a4ad001e4.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821171_c2b545a814.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821247_a86fe431d6.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821304_acfdf0f7d2.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821365_1cd255b7d3.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821435_44c5461fa2.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821592_0d6bc636c4.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821648_407645bf6a.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594821709_0758d26674.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594822646_8de1671671.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594822717_7d90d0388e.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594822776_8694106173.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594822850_2908f63497.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594822984_496a46e749.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594823052_93ea66b295.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594823165_35048a720d.class);
        Screens.opensWithItsPlaylistAndTrackInfo(Audioplayer_1594823235_ba25ba5b30.class);
    }
}

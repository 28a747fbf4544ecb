/*
 * Track info callback that fills the activity's edit fields for one audio item and shows dialog 2
 * after removing dialog 3. Title and file name always come from the item; artist, album and year
 * come from the track info, or are empty when it is null, and the comment is always cleared.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820124_ea651d1d66$17 implements TrackInfoCallback {
    final Audioplayer_1594820124_ea651d1d66 activity;

    Audioplayer_1594820124_ea651d1d66$17(Audioplayer_1594820124_ea651d1d66 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1594820124_ea651d1d66.resetShownTexts(activity);
        activity.editTitle = item.title;
        if (trackinfo != null) {
            activity.editArtist = trackinfo.artist;
            activity.editAlbum = trackinfo.album;
            activity.editYear = trackinfo.year;
        } else {
            activity.editArtist = "";
            activity.editAlbum = "";
            activity.editYear = "";
        }
        activity.editComment = "";
        activity.editFileName = item.path;
        Audioplayer_1594820124_ea651d1d66.updateShownTexts(activity);
        activity.editingTrackInfo = true;
        Audioplayer_1594820124_ea651d1d66.dropTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final AudioItem item;
}

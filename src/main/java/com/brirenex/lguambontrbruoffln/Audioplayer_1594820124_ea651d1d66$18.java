/*
 * Opens the same edit dialog without any track info: after removing dialog 3 and resetting the
 * shown texts, it fills title and file name from the item, empties artist, album, year and
 * comment, then shows dialog 2.
 */
package com.brirenex.lguambontrbruoffln;

final class Audioplayer_1594820124_ea651d1d66$18 implements Runnable {
    final Audioplayer_1594820124_ea651d1d66 activity;

    Audioplayer_1594820124_ea651d1d66$18(Audioplayer_1594820124_ea651d1d66 activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1594820124_ea651d1d66.resetShownTexts(activity);
        Audioplayer_1594820124_ea651d1d66.dropTrackInfoDialog(activity);
        activity.editTitle = item.title;
        activity.editArtist = "";
        activity.editAlbum = "";
        activity.editYear = "";
        activity.editComment = "";
        activity.editFileName = item.path;
        Audioplayer_1594820124_ea651d1d66.updateShownTexts(activity);
        activity.editingTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioItem item;
}

/*
 * Holds the fields of one playlist track, each set once in the constructor and never changed.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * One track of a playlist: its title, description, the address of its file, its track type and
 * its place in the playlist.
 */
public class AudioItem {
    public final String title;
    public final String description;
    public final String path;
    public final String trackType;
    public final int trackNumber;

    public AudioItem(String title, String description, String path, String trackType,
            int trackNumber) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.trackType = trackType;
        this.trackNumber = trackNumber;
    }

    @Override
    public String toString() {
        // An ArrayAdapter with simple_list_item_1 displays toString(), so this is the text a
        // player screen's list shows.
        return title;
    }
}

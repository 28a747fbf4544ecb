/*
 * An immutable holder of five tag strings that are set once in the constructor. A
 * TrackInfoCallback may get null in place of the whole object.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * The tags of a track's file, as Android's MediaMetadataRetriever reads them. A tag the file
 * lacks is null.
 */
public class TrackInfo {
    public final String title;
    public final String artist;
    public final String album;
    public final String genre;
    /**
     * The year is kept as the text read from the tags, not parsed as a number.
     */
    public final String year;

    public TrackInfo(String title, String artist, String album, String genre, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }
}

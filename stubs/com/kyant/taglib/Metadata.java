// Stands in for TagLib's tag set (com.kyant.taglib.Metadata, not served): the tags TagLib.getMetadata read through MediaMetadataRetriever.
package com.kyant.taglib;

public final class Metadata {
    private final String title;
    private final String artist;
    private final String album;
    private final String composer;
    private final String genre;
    private final String year;

    public Metadata(String title, String artist, String album, String composer, String genre, String year) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.composer = composer;
        this.genre = genre;
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getComposer() {
        return composer;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }
}

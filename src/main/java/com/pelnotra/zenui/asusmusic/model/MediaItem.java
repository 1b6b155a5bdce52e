/*
 * Mutable holder for one media entry, filled through setters and read through getters, with no
 * validation or derived values. Its fields are package-private, so other classes in the model
 * package can read and write them directly as well.
 */
package com.pelnotra.zenui.asusmusic.model;

public class MediaItem {
    String path;
    /**
     * Starts as an empty string, so getTitle returns non-null unless setTitle(null) is called.
     */
    String title = "";
    int index;
    long size;
    int rating;
    String album;
    int year;

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}

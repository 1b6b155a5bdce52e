/*
 * Mutable bean describing one music track: tag data, file facts, usage counters and UI state such
 * as selection and download progress. Values arrive only through setters and leave only through
 * getters. No method validates, converts or derives anything, so callers must keep related values
 * consistent with each other, such as path and file size. Boolean accessors use the get prefix
 * rather than is.
 */
package com.pelnotra.zenui.asusmusic.model;

/**
 * 音楽ファイルの楽曲詳細
 *
 */
public class TrackDetails {
    /**
     * Public and also exposed through getSelected and setSelected, so list code may toggle it
     * either way; both touch the same field.
     */
    public boolean selected;
    private String artist; // アーティスト
    private String album; // アルバム
    private String genre; // ジャンル
    private int trackNumber; // トラック番号
    private long duration; // 長さ
    private boolean favorite; // お気に入り
    /**
     * Starts as an empty string so getLyrics returns non-null for tracks whose lyrics were never
     * set.
     */
    private String lyrics = ""; // 歌詞
    private String path; // ファイルのパス
    private String cover; // カバー
    private String url; // URL
    private boolean hidden; // 隠し
    private long dateAdded; // 追加日
    private long fileSize; // サイズ
    private int bitrate; // ビットレート
    private int rank; // ランク
    private int playCount; // 再生回数
    private int sampleRate;
    /**
     * These explicit defaults make a fresh track read as not downloaded with zero progress until
     * the setters run.
     */
    private boolean downloaded = false; // ダウンロードしたか
    private int progress = 0;

    /**
     * Leaves every value at its default, so each instance is filled field by field through
     * setters.
     */
    public TrackDetails() {

    }

    /**
     * Returns only the artist, so any list or log that relies on toString shows the artist, and
     * gets null when none was set.
     */
    @Override
    public String toString() {
        return artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * A plain int with no range check; setProgress stores whatever value it is given.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

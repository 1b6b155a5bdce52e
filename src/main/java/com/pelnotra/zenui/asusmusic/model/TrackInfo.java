/*
 * Minimal public-field pair of an int id and a title string.
 */
package com.pelnotra.zenui.asusmusic.model;

/**
 * トラック情報クラス
 *
 */
public class TrackInfo {
    public int trackId;
    public String title;
}

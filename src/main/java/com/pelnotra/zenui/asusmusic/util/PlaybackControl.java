/*
 * Reads and writes playback and display settings as separate keys in the app's default
 * SharedPreferences, with every public getter and setter going through the four private int and
 * boolean helpers. Setters save with apply(), so the new value is visible to reads in this process
 * right away while the disk write finishes in the background. A missing key reads as a fixed
 * default: -1 for the index, theme, sort order and sleep values, 0 for repeat mode, quantity and
 * music type, and false for the flags. No setter checks its range.
 */
package com.pelnotra.zenui.asusmusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stored playback and display settings, kept in the default SharedPreferences.
 */
public class PlaybackControl {
    private static final String KEY_CURRENT_INDEX = "current_index";
    private static final String KEY_PLAYING = "playing";
    private static final String KEY_SHUFFLE = "shuffle";
    private static final String KEY_REPEAT_MODE = "repeat_mode";
    private static final String KEY_THEME = "theme";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_MUSIC_TYPE = "music_type";
    private static final String KEY_SLEEP_START_TIME = "sleep_start_time";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";
    private static final String KEY_SLEEP_TIMER_ON = "sleep_timer_on";

    /**
     * This is the same preferences file where PlayQueue.save writes its "queue" key, so new keys
     * here must not reuse that name.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key that was stored under another type makes SharedPreferences throw ClassCastException
     * instead of returning defValue.
     */
    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Any flag never set reads as false, so playing, shuffle and the sleep timer all start off.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Index of the current song in PlayQueue.songs, -1 when unset.
     */
    public static int getCurrentIndex(Context context) {
        // Because unset reads as -1, PlayQueue.updateNotification, which rejects index < 0, posts
        // nothing until an index is stored.
        return getInt(context, KEY_CURRENT_INDEX, -1);
    }

    public static void setCurrentIndex(Context context, int index) {
        // The index is not checked against PlayQueue.songs, so readers must bound it themselves,
        // as updateNotification does.
        putInt(context, KEY_CURRENT_INDEX, index);
    }

    public static boolean isPlaying(Context context) {
        return getBoolean(context, KEY_PLAYING);
    }

    public static void setPlaying(Context context, boolean playing) {
        // PlayQueue.setPlaying calls this before sending its broadcast, so a receiver that calls
        // isPlaying sees the new value.
        putBoolean(context, KEY_PLAYING, playing);
    }

    public static boolean isShuffle(Context context) {
        return getBoolean(context, KEY_SHUFFLE);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        putBoolean(context, KEY_SHUFFLE, shuffle);
    }

    /**
     * 0 off, 1 repeat all, 2 repeat one.
     */
    public static int getRepeatMode(Context context) {
        return getInt(context, KEY_REPEAT_MODE, 0);
    }

    public static void setRepeatMode(Context context, int mode) {
        putInt(context, KEY_REPEAT_MODE, mode);
    }

    /**
     * Theme 0..9, -1 when unset.
     */
    public static int getTheme(Context context) {
        // AppUtils.applyTheme indexes its ten-entry array directly, so callers must replace -1
        // with a real theme before passing it on.
        return getInt(context, KEY_THEME, -1);
    }

    public static void setTheme(Context context, int theme) {
        putInt(context, KEY_THEME, theme);
    }

    /**
     * How many songs the history keeps; 0 or less when unset.
     */
    public static int getQuantity(Context context) {
        return getInt(context, KEY_QUANTITY, 0);
    }

    public static void setQuantity(Context context, int quantity) {
        putInt(context, KEY_QUANTITY, quantity);
    }

    /**
     * -1 when unset.
     */
    public static int getSortOrder(Context context) {
        return getInt(context, KEY_SORT_ORDER, -1);
    }

    public static void setSortOrder(Context context, int order) {
        putInt(context, KEY_SORT_ORDER, order);
    }

    /**
     * Home page list: 0 album, 1 artist, 2 songs, 3 genres, 4 composer.
     */
    public static int getMusicType(Context context) {
        return getInt(context, KEY_MUSIC_TYPE, 0);
    }

    public static void setMusicType(Context context, int type) {
        putInt(context, KEY_MUSIC_TYPE, type);
    }

    /**
     * Time the sleep timer was started, in seconds since the epoch; -1 when unset.
     */
    public static int getSleepStartTime(Context context) {
        // Both sleep values use whole units: a 30-minute timer ends 30 * 60 = 1800 seconds after
        // this stored start.
        return getInt(context, KEY_SLEEP_START_TIME, -1);
    }

    public static void setSleepStartTime(Context context, int seconds) {
        putInt(context, KEY_SLEEP_START_TIME, seconds);
    }

    /**
     * Length of the sleep timer in minutes; -1 when unset.
     */
    public static int getSleepMinutes(Context context) {
        return getInt(context, KEY_SLEEP_MINUTES, -1);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        putInt(context, KEY_SLEEP_MINUTES, minutes);
    }

    public static boolean isSleepTimerOn(Context context) {
        return getBoolean(context, KEY_SLEEP_TIMER_ON);
    }

    public static void setSleepTimerOn(Context context, boolean on) {
        putBoolean(context, KEY_SLEEP_TIMER_ON, on);
    }
}

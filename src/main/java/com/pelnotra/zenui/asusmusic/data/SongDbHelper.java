/*
 * Defines the SQLite schema for songs, playlists and the song-to-playlist link table, and hands
 * one shared helper to both DAOs through getInstance. The framework calls onCreate when the
 * database file is first created and onUpgrade when VERSION is higher than the stored version. The
 * DAOs reach the database through getWritableDatabase.
 */
package com.pelnotra.zenui.asusmusic.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "song.db";
    public static final String TABLE_SONG = "table_song";
    public static final String TABLE_HISTORY = "table_history";
    public static final String TABLE_PLAYLIST = "table_playlist";
    public static final String TABLE_SONG_OF_PLAYLIST = "table_song_of_playlist";
    
    /**
     * Raising this number makes every existing install run onUpgrade on its next open, which wipes
     * all stored data.
     */
    private static final int VERSION = 3;
    private static SongDbHelper instance;

    public SongDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is NOT NULL UNIQUE and is the key SongDao looks songs up by; name is NOT NULL, so
        // saving a song whose getArtist() is null fails to insert.
        String sql1 = "create table table_song("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name text NOT NULL, "
                + "artist text, "
                + "thumb text , "
                + "favourite INTEGER , "
                + "path text NOT NULL UNIQUE, "
                + "songId INTEGER , "
                + "offline INTEGER , "
                + "downloadable INTEGER , "
                + "play_count INTEGER , "
                + "favourite_count INTEGER , "
                + "isHistory INTEGER , "
                + "can_add_favourite INTEGER , "
                + "item_id text , "
                + "Lyric text , "
                + "album_id INTEGER , "
                + "duration INTEGER "
                + ");";
        db.execSQL(sql1);
        String sql2 = "create table table_history("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name text NOT NULL UNIQUE"
                + ");";
        db.execSQL(sql2);
        
        // Playlist names are UNIQUE, which PlaylistDao.addPlaylist relies on when it updates by
        // name instead of inserting.
        String sql3 = "create table table_playlist("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "thumb text, "
                + "album_id INTEGER, "
                + "name text NOT NULL UNIQUE"
                + ");";
        db.execSQL(sql3);
        
        // Links hold plain ids with no foreign keys, so deleting a song or a playlist does not
        // remove its links on its own.
        String sql4 = "create table table_song_of_playlist("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "songId INTEGER NOT NULL, "
                + "playlistId INTEGER NOT NULL"
                + ");";
        db.execSQL(sql4);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables whatever oldVersion is, so songs, playlists and links are lost on
        // any upgrade, and then rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG_OF_PLAYLIST);
        onCreate(db);
    }

    /**
     * Synchronized so that concurrent first calls build a single helper; it keeps the application
     * context so that no Activity is held for the life of the process.
     */
    public static synchronized SongDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SongDbHelper(context.getApplicationContext());
        }
        return instance;
    }
}

/*
 * Stand-in for the device's MediaStore provider (authority "media"), for the start and the tests:
 * an in-memory SQLite database answering the MediaStore.Audio URIs the app uses, on any volume
 * (external, internal): audio/media (query, insert, update, delete; also one row by id),
 * audio/albums, audio/artists, audio/genres and audio/genres/<id>/members (query). Album, artist
 * and genre ids are given on insert from the names, as the device's media scanner does; albums
 * and artists list only those that still have songs.
 */
package com.pelnotra.zenui.asusmusic.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int GENRES = 5;
    private static final int MEMBERS = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    /**
     * Creates the provider, registers it for authority "media" in Robolectric's ContentResolver
     * and returns it. Call it once per test (Robolectric drops registered providers between tests).
     */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Inserts one music file through the application's ContentResolver, as the media scanner
     * would, and returns its row id (what the app holds in TrackDetails.getDuration()). Album,
     * artist and genre ids come from the names: the same name gives the same id.
     */
    public static long addSong(String path, String title, String artist, String album,
            String composer, String genre, long lengthMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.COMPOSER, composer);
        values.put(MediaStore.Audio.Media.GENRE, genre);
        values.put(MediaStore.Audio.Media.DURATION, lengthMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "title TEXT, artist TEXT, album TEXT, album_id INTEGER, artist_id INTEGER, "
                + "composer TEXT, genre TEXT, duration INTEGER, date_added INTEGER, "
                + "mime_type TEXT DEFAULT 'audio/mpeg', is_music INTEGER DEFAULT 0, "
                + "is_ringtone INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE, "
                + "album_art TEXT)");
        db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE VIEW albums AS SELECT album_names._id AS _id, album_names.album AS album, "
                + "album_names.album_art AS album_art, MIN(audio.artist) AS artist, "
                + "COUNT(audio._id) AS numsongs FROM album_names "
                + "JOIN audio ON audio.album_id = album_names._id GROUP BY album_names._id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_names._id AS _id, artist_names.artist AS artist, "
                + "COUNT(DISTINCT audio.album_id) AS number_of_albums, COUNT(audio._id) AS number_of_tracks "
                + "FROM artist_names JOIN audio ON audio.artist_id = artist_names._id "
                + "GROUP BY artist_names._id");
        db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, "
                + "genres._id AS genre_id FROM audio JOIN genres ON genres.name = audio.genre");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    /**
     * The row's mime type for one song, the directory type otherwise.
     */
    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) == MEDIA_ID) {
            Cursor cursor = query(uri, new String[]{MediaStore.Audio.Media.MIME_TYPE}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        return "vnd.android.cursor.dir/" + table(uri);
    }

    /**
     * Songs only. album_id, artist_id and the genre's row are filled in from the names when not
     * given, date_added with the current time in seconds.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Insert not supported: " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(MediaStore.Audio.Media.ALBUM_ID) && row.getAsString(MediaStore.Audio.Media.ALBUM) != null) {
            row.put(MediaStore.Audio.Media.ALBUM_ID, idOf("album_names", "album", row.getAsString(MediaStore.Audio.Media.ALBUM)));
        }
        if (!row.containsKey(MediaStore.Audio.Media.ARTIST_ID) && row.getAsString(MediaStore.Audio.Media.ARTIST) != null) {
            row.put(MediaStore.Audio.Media.ARTIST_ID, idOf("artist_names", "artist", row.getAsString(MediaStore.Audio.Media.ARTIST)));
        }
        if (row.getAsString(MediaStore.Audio.Media.GENRE) != null) {
            idOf("genres", "name", row.getAsString(MediaStore.Audio.Media.GENRE));
        }
        if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) {
            row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(songTable(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(songTable(uri), where(uri, selection), args(uri, selectionArgs));
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
            case MEDIA_ID:
                return "audio";
            case ALBUMS:
                return "albums";
            case ARTISTS:
                return "artists";
            case GENRES:
                return "genres";
            case MEMBERS:
                return "genre_members";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Rows of the audio table only: the views cannot be written.
     */
    private static String songTable(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != MEDIA && match != MEDIA_ID) {
            throw new IllegalArgumentException("Not writable: " + uri);
        }
        return "audio";
    }

    /**
     * Narrows the selection to the song or the genre the URI names; that id goes first in args.
     */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != MEDIA_ID && match != MEMBERS) {
            return selection;
        }
        String key = match == MEDIA_ID ? "_id = ?" : "genre_id = ?";
        return selection == null ? key : key + " AND (" + selection + ")";
    }

    /**
     * Both media/<id> and genres/<id>/members hold the id as the fourth path segment.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != MEDIA_ID && match != MEMBERS) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getPathSegments().get(3);
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    /**
     * Id of the row of table whose column holds value, inserting that row first if there is none.
     */
    private long idOf(String table, String column, String value) {
        Cursor cursor = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{value},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }
}

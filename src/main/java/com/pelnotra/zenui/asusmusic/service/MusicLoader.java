package com.pelnotra.zenui.asusmusic.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.model.MediaItem;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's music from MediaStore.Audio through the ContentResolver. Songs come back as
 * local TrackDetails in the mapping SongDao.cursorToSong keeps: title in artist, artist in album,
 * path in genre, row id in duration, length in ms in trackNumber, album art path in lyrics, album
 * id in fileSize, and hidden set. Groups come back as MediaItem: name in title, id in size, song
 * count in index and art path in album.
 */
public class MusicLoader {

    private static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    /**
     * Songs of the last loadAllSongs, kept with the application context they were read for.
     */
    private static List<TrackDetails> cachedSongs;
    private static Context cachedContext;

    /**
     * Every music file, newest first. all also takes the audio files the MediaStore does not flag
     * as music.
     */
    public static List<TrackDetails> loadSongs(Context context, boolean all) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, all ? null : MUSIC, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC");
    }

    /**
     * Same songs as loadSongs without all. The list read last is handed out again (as a new list)
     * unless ignoreCache is true.
     */
    public static List<TrackDetails> loadAllSongs(Context context, boolean ignoreCache) {
        Context app = context.getApplicationContext();
        if (ignoreCache || cachedSongs == null || cachedContext != app) {
            cachedSongs = loadSongs(context, false);
            cachedContext = app;
        }
        return new ArrayList<TrackDetails>(cachedSongs);
    }

    public static List<TrackDetails> getAlbumSongs(Context context, long albumId) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MUSIC + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TITLE);
    }

    public static List<TrackDetails> getArtistSongs(Context context, long artistId) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MUSIC + " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.TITLE);
    }

    public static List<TrackDetails> getGenreSongs(Context context, long genreId) {
        return querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, MUSIC, null, MediaStore.Audio.Media.TITLE);
    }

    /**
     * The songs of the composer named title (composers have no MediaStore id).
     */
    public static List<TrackDetails> getComposerSongs(Context context, String title) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, MUSIC + " AND " + MediaStore.Audio.Media.COMPOSER + " = ?",
                new String[]{title}, MediaStore.Audio.Media.TITLE);
    }

    public static List<MediaItem> loadAlbums(Context context) {
        return queryAlbums(context, null, null);
    }

    public static List<MediaItem> loadArtists(Context context) {
        return queryArtists(context, null, null);
    }

    /**
     * Genres without music are left out.
     */
    public static List<MediaItem> loadGenres(Context context) {
        List<MediaItem> genres = new ArrayList<MediaItem>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null, null, MediaStore.Audio.Genres.NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    int count = countSongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", id));
                    if (count > 0) {
                        MediaItem item = new MediaItem();
                        item.setTitle(cursor.getString(1));
                        item.setSize(id);
                        item.setIndex(count);
                        genres.add(item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return genres;
    }

    public static List<MediaItem> loadComposers(Context context) {
        return queryComposers(context, null, null);
    }

    /**
     * Songs (kind 0), artists (1), albums (2) and composers (3) whose name holds query, each kind
     * under a header row (kind 4) that is left out when the kind has no match. Group rows carry
     * the name in artist, the id in duration, the art in lyrics and "N songs" in album.
     */
    public static List<TrackDetails> searchSongs(Context context, String query) {
        List<TrackDetails> rows = new ArrayList<TrackDetails>();
        String[] like = new String[]{"%" + query + "%"};

        addSection(rows, context.getString(R.string.songs), querySongs(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?", like,
                MediaStore.Audio.Media.TITLE));
        addSection(rows, context.getString(R.string.artist), toRows(queryArtists(context,
                MediaStore.Audio.Artists.ARTIST + " LIKE ?", like), 1));
        addSection(rows, context.getString(R.string.album), toRows(queryAlbums(context,
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", like), 2));
        addSection(rows, context.getString(R.string.composer), toRows(queryComposers(context,
                MediaStore.Audio.Media.COMPOSER + " LIKE ?", like), 3));
        return rows;
    }

    /**
     * Sum of the songs' lengths in ms (getTrackNumber).
     */
    public static long getTotalDuration(List<TrackDetails> songs) {
        long total = 0;
        for (int i = 0; i < songs.size(); i++) {
            total += songs.get(i).getTrackNumber();
        }
        return total;
    }

    /**
     * RemoteControlClient came with API 14.
     */
    public static boolean isRemoteControlSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * idColumn names the song's row id: _id for the media table, audio_id for genre members.
     */
    private static List<TrackDetails> querySongs(Context context, Uri uri, String idColumn,
            String selection, String[] selectionArgs, String sortOrder) {
        Map<Long, String> arts = loadAlbumArts(context);
        List<TrackDetails> songs = new ArrayList<TrackDetails>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{idColumn,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION}, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TrackDetails song = new TrackDetails();
                    song.setDuration(cursor.getLong(0));
                    song.setGenre(cursor.getString(1));
                    song.setArtist(cursor.getString(2));
                    song.setAlbum(cursor.getString(3));
                    long albumId = cursor.getLong(4);
                    song.setFileSize(albumId);
                    song.setTrackNumber(cursor.getInt(5));
                    if (arts.get(albumId) != null) {
                        song.setLyrics(arts.get(albumId));
                    }
                    song.setHidden(true);
                    songs.add(song);
                }
            } finally {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * Album id to album art path, for the albums that have one.
     */
    private static Map<Long, String> loadAlbumArts(Context context) {
        Map<Long, String> arts = new HashMap<Long, String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getString(1) != null) {
                        arts.put(cursor.getLong(0), cursor.getString(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return arts;
    }

    private static int countSongs(Context context, Uri uri) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, MUSIC, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private static final String[] ALBUM_COLUMNS = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ALBUM_ART};
    private static final String[] ARTIST_COLUMNS = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS};

    private static List<MediaItem> queryAlbums(Context context, String selection, String[] selectionArgs) {
        return queryGroups(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS, selection, selectionArgs);
    }

    private static List<MediaItem> queryArtists(Context context, String selection, String[] selectionArgs) {
        return queryGroups(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, ARTIST_COLUMNS, selection, selectionArgs);
    }

    /**
     * Rows of id, name, song count and, where the columns name it, art path, ordered by name.
     */
    private static List<MediaItem> queryGroups(Context context, Uri uri, String[] columns, String selection,
            String[] selectionArgs) {
        List<MediaItem> groups = new ArrayList<MediaItem>();
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, columns[1]);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    item.setSize(cursor.getLong(0));
                    item.setTitle(cursor.getString(1));
                    item.setIndex(cursor.getInt(2));
                    if (columns.length > 3) {
                        item.setAlbum(cursor.getString(3));
                    }
                    groups.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Composers are grouped from the music rows by name; their id is -1, since DetailFragment
     * finds a composer's songs by name.
     */
    private static List<MediaItem> queryComposers(Context context, String selection, String[] selectionArgs) {
        Map<String, MediaItem> composers = new LinkedHashMap<String, MediaItem>();
        String where = MUSIC + " AND " + MediaStore.Audio.Media.COMPOSER + " IS NOT NULL AND "
                + MediaStore.Audio.Media.COMPOSER + " != ''";
        if (selection != null) {
            where += " AND " + selection;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.COMPOSER}, where, selectionArgs,
                MediaStore.Audio.Media.COMPOSER);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    MediaItem item = composers.get(name);
                    if (item == null) {
                        item = new MediaItem();
                        item.setTitle(name);
                        item.setSize(-1);
                        composers.put(name, item);
                    }
                    item.setIndex(item.getIndex() + 1);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<MediaItem>(composers.values());
    }

    /**
     * Search rows of the given kind for groups, in the same fields as searchSongs describes.
     */
    private static List<TrackDetails> toRows(List<MediaItem> items, int kind) {
        List<TrackDetails> rows = new ArrayList<TrackDetails>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            TrackDetails row = new TrackDetails();
            row.setArtist(item.getTitle());
            row.setDuration(item.getSize());
            row.setLyrics(item.getAlbum());
            row.setAlbum(item.getIndex() <= 1 ? item.getIndex() + " song" : item.getIndex() + " songs");
            row.setProgress(kind);
            rows.add(row);
        }
        return rows;
    }

    private static void addSection(List<TrackDetails> rows, String header, List<TrackDetails> section) {
        if (section.size() > 0) {
            TrackDetails row = new TrackDetails();
            row.setArtist(header);
            row.setProgress(4);
            rows.add(row);
            rows.addAll(section);
        }
    }
}

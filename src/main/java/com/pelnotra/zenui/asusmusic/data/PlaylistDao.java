/*
 * Reads and writes playlists and their song links in the SQLite database that SongDbHelper
 * creates, through one shared instance. Playlist rows map to SyncRecord: id goes in duration, name
 * in label, thumb in details and album_id in timestamp. Link rows map to TimeRange: id goes in
 * elapsed, playlistId in start and songId in end. Most public methods fetch the writable database
 * into the shared database field before querying. countSongsInPlaylist and getSongById skip that
 * step and run on whatever the field already holds, so getAllPlaylists and getSongsInPlaylist call
 * them after opening it.
 */
package com.pelnotra.zenui.asusmusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.zenui.asusmusic.util.SqlUtils;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TimeRange;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDao {
	/**
	 * Set by openDatabase before each query; SQLiteOpenHelper hands back the already open database
	 * on repeated calls.
	 */
	public SQLiteDatabase database;
	SongDbHelper dbHelper;
	Context context;
	private static PlaylistDao instance;

	/**
	 * Lazy singleton: the first caller's context is kept for the rest of the process, and later
	 * contexts are ignored.
	 */
	public static PlaylistDao getInstance(Context context) {
		if (instance == null) {
			instance = new PlaylistDao(context);
		}
		return instance;
	}

	private PlaylistDao(Context context) {
		super();
		this.context = context;

		// Uses the shared helper, so this DAO and SongDao work on the same database.
		dbHelper = SongDbHelper.getInstance(context);
	}

	private void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	private void closeDatabase() {
	}

	/*
	 * CRUD playlists
	 */
	public long addPlaylist(String playlistName) {
		// The lookup runs first so that an existing playlist with this name is rewritten rather
		// than inserted again, since name is UNIQUE in the table.
		SyncRecord playlist = findPlaylistByName(playlistName);

		ContentValues c = new ContentValues();
		long id = 0;
		openDatabase();

		if (playlist != null) {
			c.put("name", playlistName);
			id = database.update(SongDbHelper.TABLE_PLAYLIST, c, "id="
					+ playlist.duration, null);
		} else {
			c.put("name", playlistName);
			id = database.insert(SongDbHelper.TABLE_PLAYLIST, null, c);
		}
		closeDatabase();
		// Returns the update row count (1 when the name already exists), or the new row id from
		// insert, or -1 if the insert fails.
		return id;
	}

	public void updatePlaylist(SyncRecord playlist) {
		ContentValues c = new ContentValues();
		openDatabase();
		c.put("name", playlist.label);
		c.put("thumb", playlist.details);
		c.put("album_id", playlist.timestamp);
		// The row is matched by the id held in duration; if no row has that id, nothing changes.
		database.update(SongDbHelper.TABLE_PLAYLIST, c, "id="
				+ playlist.duration, null);
		closeDatabase();
	}

	public void removeSongFromPlaylist(long playlistId, long songId) {
		openDatabase();
		StringBuilder sb = new StringBuilder(
				"DELETE FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST
						+ " WHERE playlistId = " + playlistId + " AND songId = "
						+ songId);
		// Removes every link row matching both ids; the playlist row itself stays.
		database.execSQL(sb.toString());

		closeDatabase();
	}
	
	public void deletePlaylist(long playlistId) {
		openDatabase();
		StringBuilder sb = new StringBuilder(
				"DELETE FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST
						+ " WHERE playlistId = " + playlistId);
		// Link rows go first; the link table declares no foreign key, so deleting only the
		// playlist row would leave its links behind.
		database.execSQL(sb.toString());

		StringBuilder sb2 = new StringBuilder(
				"DELETE FROM " + SongDbHelper.TABLE_PLAYLIST
						+ " WHERE id = " + playlistId);

		database.execSQL(sb2.toString());

		closeDatabase();
	}

	public SyncRecord findPlaylistByName(String name) {
		openDatabase();
		// The escaped value is placed straight after "name =" in the query text, so escape has to
		// return a complete SQL literal.
		name = SqlUtils.escape(name);
		SyncRecord playlist = null;
		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ SongDbHelper.TABLE_PLAYLIST + " WHERE name = " + name, null);
		// Only the first row is read; name is UNIQUE, so at most one can match.
		if (cursor.moveToFirst()) {
			playlist = cursorToPlaylist(cursor);
		}
		cursor.close();
		closeDatabase();
		return playlist;
	}

	public SyncRecord findPlaylistById(long id) {
		openDatabase();
		StringBuilder sb = new StringBuilder("SELECT * FROM "
				+ SongDbHelper.TABLE_PLAYLIST + " WHERE id = " + id);
		Cursor cursor = database.rawQuery(sb.toString(), null);
		SyncRecord playlist = null;
		if (cursor.moveToFirst()) {
			playlist = cursorToPlaylist(cursor);
		}
		cursor.close();
		closeDatabase();
		return playlist;
	}

	private SyncRecord cursorToPlaylist(Cursor cursor) {
		SyncRecord data = new SyncRecord();
		// Columns are looked up by name, so their order does not matter, but a missing column
		// makes getColumnIndexOrThrow throw IllegalArgumentException.
		data.duration = (cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		data.label = (cursor.getString(cursor.getColumnIndexOrThrow("name")));
		data.details = (cursor.getString(cursor.getColumnIndexOrThrow("thumb")));
		data.timestamp = (cursor.getLong(cursor
				.getColumnIndexOrThrow("album_id")));
		return data;
	}

	public List<SyncRecord> getAllPlaylists() {
		List<SyncRecord> datas = new ArrayList<SyncRecord>();
		openDatabase();
		StringBuilder sb = new StringBuilder("SELECT * FROM "
				+ SongDbHelper.TABLE_PLAYLIST);
		Cursor cursor = database.rawQuery(sb.toString(), null);
		try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					SyncRecord data = cursorToPlaylist(cursor);
					if (data != null) {
						// Runs one extra count query per playlist on the database opened above.
						data.count = countSongsInPlaylist(data.duration);
					}
					datas.add(data);
					cursor.moveToNext();
				}
			}
		} finally {
			cursor.close();
			closeDatabase();
		}

		return datas;
	}

	/**
	 * Uses the database field as it is, without opening it, so a caller must have run openDatabase
	 * first; returns 0 when the cursor yields no row.
	 */
	public int countSongsInPlaylist(long playlistId) {
		int count = 0;
		StringBuilder sb = new StringBuilder(
				"select count(*) FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST
						+ " WHERE playlistId = " + playlistId);
		Cursor cursor = database.rawQuery(sb.toString(), null);
		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return count;
	}

	public List<TrackDetails> getSongsInPlaylist(long playlistId) {
		List<TrackDetails> songs = new ArrayList<TrackDetails>();
		openDatabase();
		StringBuilder sb = new StringBuilder(
				"SELECT * FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST
						+ " WHERE playlistId = " + playlistId);

		Cursor cursor = database.rawQuery(sb.toString(), null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TimeRange data = this.cursorToPlaylistSong(cursor);

					// Each link row is resolved to a full song, and links whose song row no longer
					// exists are skipped, so the list can be shorter than countSongsInPlaylist
					// reports.
					TrackDetails song = getSongById(data.end);
					if (song != null) {
						songs.add(song);
					}
					cursor.moveToNext();
				}
			}
		} finally {
			cursor.close();
			closeDatabase();
		}
		return songs;
	}

	private TimeRange cursorToPlaylistSong(Cursor cursor) {
		TimeRange data = new TimeRange();
		data.elapsed = (cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		data.end = (cursor.getInt(cursor.getColumnIndexOrThrow("songId")));
		data.start = (cursor.getInt(cursor.getColumnIndexOrThrow("playlistId")));
		return data;
	}

	/**
	 * Like countSongsInPlaylist, this relies on the caller having opened the database; it returns
	 * null when no song has this id.
	 */
	public TrackDetails getSongById(long songId) {
		StringBuilder sb = new StringBuilder(
				"SELECT * FROM " + SongDbHelper.TABLE_SONG + " WHERE id = " + songId);
		Cursor cursor = database.rawQuery(sb.toString(), null);
		TrackDetails song = null;
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			song = SongDao.cursorToSong(cursor);
		}
		cursor.close();
		return song;
	}

	/**
	 * Counts the link rows for the song by stepping through them; a song linked to three playlists
	 * yields 3.
	 */
	public int countPlaylistsWithSong(long songId) {
		openDatabase();
		int count = 0;
		StringBuilder sb = new StringBuilder(
				"SELECT * FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST + " WHERE songId = " + songId);
		Cursor cursor = database.rawQuery(sb.toString(), null);

		try {
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					count++;

					cursor.moveToNext();
				}
			}
		} finally {
			cursor.close();
			closeDatabase();
		}
		return count;
	}

	/*
	 * CRUD songs in Playlist
	 */
	public void addSongToPlaylist(long playlistId, long songId) {
		// When the pair already exists, the update writes the same two values back, so repeated
		// adds never create a second link row.
		TimeRange item = findPlaylistSong(playlistId, songId);

		ContentValues c = new ContentValues();
		openDatabase();
		if (item != null) {
			c.put("songId", songId);
			c.put("playlistId", playlistId);
			database.update(SongDbHelper.TABLE_SONG_OF_PLAYLIST, c, "id="
					+ item.elapsed, null);
		} else {
			c.put("songId", songId);
			c.put("playlistId", playlistId);
			database.insert(SongDbHelper.TABLE_SONG_OF_PLAYLIST, null, c);
		}
		closeDatabase();
	}

	public TimeRange findPlaylistSong(long playlistId, long songId) {
		openDatabase();
		TimeRange data = null;

		StringBuilder sb = new StringBuilder(
				"SELECT * FROM " + SongDbHelper.TABLE_SONG_OF_PLAYLIST + " WHERE playlistId = "
						+ playlistId + " AND songId = " + songId);
		Cursor cursor = database.rawQuery(sb.toString(), null);
		// Returns only the first matching link, or null when the pair is absent.
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			data = cursorToPlaylistSong(cursor);
		}
		cursor.close();
		closeDatabase();
		return data;
	}
	
}

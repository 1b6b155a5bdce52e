/*
 * Stores and fetches songs in table_song of SongDbHelper's database through one shared instance,
 * mapping each row to a TrackDetails. The column mapping is fixed and used in both directions:
 * saveSong writes it, cursorToSong reads it back, and PlaylistDao reuses cursorToSong to resolve
 * playlist links. A song is identified by its path column, which holds getGenre() and is UNIQUE.
 * The row id comes back through getDuration().
 */
package com.pelnotra.zenui.asusmusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnotra.zenui.asusmusic.util.SqlUtils;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.ArrayList;
import java.util.List;

public class SongDao {
	/**
	 * Filled by openDatabase before each query; saveSong and the finders all refresh it.
	 */
	public SQLiteDatabase database;
	SongDbHelper dbHelper;
	Context context;
	private static SongDao instance;

	/**
	 * Lazy singleton: the first caller's context is kept for the rest of the process, and later
	 * contexts are ignored.
	 */
	public static SongDao getInstance(Context context) {
		if (instance == null) {
			instance = new SongDao(context);
		}
		return instance;
	}

	private SongDao(Context context) {
		super();
		this.context = context;

		dbHelper = SongDbHelper.getInstance(context);
	}

	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	private void closeDatabase() {
	}

	/*
	 * CRUD
	 */

	public long saveSong(TrackDetails song) {
		// The path lookup decides between update and insert; because path is UNIQUE, inserting a
		// path that already exists would fail with -1.
		TrackDetails item = findSongByPath(song.getGenre());
		ContentValues c = new ContentValues();
		long id = 0;
		openDatabase();
		// Both branches write the same sixteen columns, so a change to one branch must be repeated
		// in the other and in cursorToSong.
		if (item != null) {
			c.put("name", song.getArtist());
			c.put("artist", song.getAlbum());
			c.put("thumb", song.getLyrics());
			c.put("duration", song.getTrackNumber());
			// Booleans are stored as 1 or 0, and cursorToSong treats only 1 as true.
			c.put("favourite", song.getFavorite() ? 1 : 0);
			c.put("path", song.getGenre());
			c.put("songId", song.getDateAdded());
			c.put("downloadable", song.getBitrate());
			c.put("offline", song.getHidden() ? 1 : 0);
			c.put("play_count", song.getSampleRate());
			c.put("favourite_count", song.getPlayCount());
			c.put("item_id", song.getPath());
			c.put("isHistory", song.getRank());
			c.put("Lyric", song.getUrl());
			c.put("album_id", song.getFileSize());
			c.put("can_add_favourite", song.getSelected() ? 1 : 0);

			// Matches the stored row id, which cursorToSong placed in getDuration().
			id = database.update(SongDbHelper.TABLE_SONG, c, "id="
					+ item.getDuration(), null);
		} else {
			c.put("name", song.getArtist());
			c.put("artist", song.getAlbum());
			c.put("thumb", song.getLyrics());
			c.put("duration", song.getTrackNumber());
			c.put("favourite", song.getFavorite() ? 1 : 0);
			c.put("path", song.getGenre());
			c.put("songId", song.getDateAdded());
			c.put("downloadable", song.getBitrate());
			c.put("offline", song.getHidden() ? 1 : 0);
			c.put("play_count", song.getSampleRate());
			c.put("favourite_count", song.getPlayCount());
			c.put("item_id", song.getPath());
			c.put("isHistory", song.getRank());
			c.put("Lyric", song.getUrl());
			c.put("album_id", song.getFileSize());
			c.put("can_add_favourite", song.getSelected() ? 1 : 0);
			id = database.insert(SongDbHelper.TABLE_SONG, null, c);
		}

		// Returns 1 (the update row count) for an existing path, or the new row id from insert, or
		// -1 if the insert fails.
		return id;
	}

	public void deleteSongByPath(String songPath) {
		openDatabase();
		// The escaped value is placed straight after "path =" in the statement, so escape has to
		// return a complete SQL literal.
		songPath = SqlUtils.escape(songPath);
		database.execSQL("DELETE FROM " + SongDbHelper.TABLE_SONG
				+ " WHERE path = " + songPath);
		closeDatabase();
	}

	public TrackDetails findSongByPath(String path) {
		openDatabase();
		path = SqlUtils.escape(path);
		TrackDetails song = null;
		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ SongDbHelper.TABLE_SONG + " WHERE path = " + path, null);
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			song = cursorToSong(cursor);
		}
		if (cursor != null) cursor.close();
		closeDatabase();
		return song;
	}


	/**
	 * Static so that PlaylistDao can map table_song rows from its own cursors. The cursor must sit
	 * on a row and carry every column named here, or getColumnIndexOrThrow throws.
	 */
	public static TrackDetails cursorToSong(Cursor cursor) {
		TrackDetails data = new TrackDetails();
		data.setDuration(cursor.getInt(cursor
				.getColumnIndexOrThrow("id")));
		data.setArtist(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		data.setAlbum(cursor.getString(cursor
				.getColumnIndexOrThrow("artist")));

		data.setLyrics(cursor.getString(cursor
				.getColumnIndexOrThrow("thumb")));

		data.setTrackNumber(cursor.getInt(cursor
				.getColumnIndexOrThrow("duration")));
		data.setFavorite((cursor.getInt(cursor
				.getColumnIndexOrThrow("favourite")) == 1));

		data.setGenre(cursor.getString(cursor
				.getColumnIndexOrThrow("path")));
		data.setDateAdded(cursor.getInt(cursor
				.getColumnIndexOrThrow("songId")));


		data.setBitrate((cursor.getInt(cursor
				.getColumnIndexOrThrow("downloadable"))));

		data.setSampleRate(cursor.getInt(cursor
				.getColumnIndexOrThrow("play_count")));


		data.setPlayCount(cursor.getInt(cursor
				.getColumnIndexOrThrow("favourite_count")));

		data.setPath(cursor.getString(cursor
				.getColumnIndexOrThrow("item_id")));

		data.setRank((cursor.getInt(cursor
				.getColumnIndexOrThrow("isHistory"))));

		data.setUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("Lyric")));
		data.setFileSize(cursor.getInt(cursor
				.getColumnIndexOrThrow("album_id")));
		data.setSelected((cursor.getInt(cursor.getColumnIndexOrThrow("can_add_favourite")) == 1));
		data.setHidden((cursor.getInt(cursor.getColumnIndexOrThrow("offline")) == 1));
		return data;
	}

	/**
	 * Returns the songs whose favourite column is exactly 1, in no set order, or an empty list
	 * when there are none.
	 */
	public List<TrackDetails> getFavouriteSongs() {
		List<TrackDetails> datas = new ArrayList<TrackDetails>();
		openDatabase();
		StringBuilder sb = new StringBuilder(
				"SELECT * FROM " + SongDbHelper.TABLE_SONG + " WHERE favourite = 1");
		try {
			Cursor cursor = database.rawQuery(sb.toString(), null);
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TrackDetails data = SongDao.cursorToSong(cursor);
					if (data != null) {
						datas.add(data);
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null) cursor.close();
		} finally {

			closeDatabase();
		}

		return datas;
	}

	public List<TrackDetails> getHistorySongs() {
		List<TrackDetails> datas = new ArrayList<TrackDetails>();
		openDatabase();
		StringBuilder sb = new StringBuilder("SELECT * FROM "
				+ SongDbHelper.TABLE_SONG + " WHERE isHistory = 1 ORDER BY play_count DESC ");
		try {
			Cursor cursor = database.rawQuery(sb.toString(), null);
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TrackDetails data = SongDao.cursorToSong(cursor);
					if (data != null) {
						datas.add(data);
					}
					cursor.moveToNext();
				}
			}
			if (cursor != null) cursor.close();
		} finally {

			closeDatabase();
		}

		return datas;
	}

}

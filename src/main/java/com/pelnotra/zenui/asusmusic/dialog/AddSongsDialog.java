/*
 * Shows every song loaded by MusicLoader in a full-screen checkable list and adds the checked ones
 * to one playlist. Each TrackDetails' downloaded flag serves as its checked state. The adapter
 * callback, the select-all row and setPlaylist all read or write that flag, and countSelectedSongs
 * turns it into the title count. Songs load once, in an AsyncTask started from the constructor.
 * Done starts a second AsyncTask that stores each checked song if needed, links it to the
 * playlist, then toasts, calls the refresh listener and closes. setPlaylist must run before Done,
 * because the save reads the playlist's fields.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.NowPlayingActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.adapter.CheckableSongAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnRefreshListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnStartListener;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;

import java.util.ArrayList;
import java.util.List;

public class AddSongsDialog extends Dialog implements View.OnClickListener {

    private NowPlayingActivity activity;
    /**
     * Target playlist, set by setPlaylist. A save reads its duration field as the playlist id and
     * may overwrite its details field.
     */
    private SyncRecord playlist;


    private TextView selectAllView, titleView;
    private LinearLayout actionLayout;
    private View deselectAllLayout;
    private CheckBox selectAllCheckBox;
    private RecyclerView recyclerView;
    /**
     * The adapter and both tasks share this one list. onSongsLoaded refills it in place, and each
     * element's downloaded flag marks that song as checked.
     */
    private List<TrackDetails> songs;
    private CheckableSongAdapter songAdapter;
    private LinearLayoutManager layoutManager;
    private PlaylistDao playlistDao;
    private SongDao database;
    private OnRefreshListener listener;
    private ProgressDialog progressDialog;
    private AsyncTask<Void, Void, List<TrackDetails>> loadTask;
    private AsyncTask<Void, Void, Boolean> saveTask;

    final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public AddSongsDialog(Context context, OnRefreshListener listener) {
        // This is a non-floating theme with no title bar, so the dialog fills the window instead
        // of showing as a small box.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.activity_add_songs);

        // The cast means the dialog can only be built from a NowPlayingActivity context; any other
        // context throws ClassCastException here.
        this.activity = (NowPlayingActivity) context;
        database = SongDao.getInstance(context);
        playlistDao = PlaylistDao.getInstance(context);

        this.listener = listener;
        // One progress dialog is created here and shown and dismissed around every save.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");

        // initViews also starts the song load, so loading begins as soon as the dialog is
        // constructed.
        initViews();
    }

    private void initViews() {
        selectAllView = findViewById(R.id.myTextViewSelectAll);
        titleView = findViewById(R.id.myTextViewTitle);
        actionLayout = findViewById(R.id.myLayoutAction);
        deselectAllLayout = findViewById(R.id.myLayoutDeselectAll);
        selectAllCheckBox = findViewById(R.id.myCheckBoxSelectAll);

        findViewById(R.id.myLayoutDeselectAll).setOnClickListener(this);
        findViewById(R.id.miImageButtonBack).setOnClickListener(this);
        findViewById(R.id.myButtonClose).setOnClickListener(this);
        findViewById(R.id.myButtonDone).setOnClickListener(this);

        recyclerView = findViewById(R.id.my_recycler_view);

        songs = new ArrayList<TrackDetails>();
        // The adapter gets the same list object that onSongsLoaded later fills. Its
        // OnStartListener recomputes the header from the flags as they stand.
        songAdapter = new CheckableSongAdapter(activity,
                songs, new OnStartListener() {
            @Override
            public void onStart() {
                // On an empty list the action bar is hidden. On a non-empty one it is shown while
                // at least one song is checked.
                if (songs != null && songs.size() > 0) {
                    // As well as counting, this rewrites the title as Songs(n).
                    int count = countSelectedSongs();
                    // The box is ticked and the label reads Deselect all only when every song is
                    // checked. For example, 3 of 5 checked leaves it unticked with Select all.
                    selectAllCheckBox.setChecked(count == songs.size());
                    updateSelectAllLabel(count == songs.size());
                    actionLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            }
        });

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);


        // This plain title holds until the first count, which replaces it with Songs(n).
        this.titleView.setText("Songs");

        // false is forwarded as ignoreCache to MusicLoader.loadAllSongs.
        loadSongs(false);
    }

    public void setPlaylist(SyncRecord playlist) {
        this.playlist = playlist;

        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                // Clears every check, so a dialog reused for another playlist starts with nothing
                // selected.
                songs.get(i).setDownloaded(false);
            }
            // After clearing, the count is 0. On a non-empty list this always gives Select all and
            // the title Songs(0). An empty list skips the count and keeps the old title.
            updateSelectAllLabel(countSelectedSongs() == songs.size());
        } else {
            updateSelectAllLabel(false);
        }

        songAdapter.notifyDataSetChanged();
        selectAllCheckBox.setChecked(false);
    }

    private void updateSelectAllLabel(boolean selectAll) {
        if (selectAll) {
            selectAllView.setText("Deselect all");
        } else {
            selectAllView.setText("Select all");
        }
    }

    /**
     * Counts the songs whose downloaded flag is set. As a side effect it writes Songs(n) into the
     * title, so callers also use it to refresh the title. A null or empty list gives 0 and
     * Songs(0).
     */
    private int countSelectedSongs() {
        int count = 0;
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getDownloaded()) {
                    count++;
                }
            }
        }
        this.titleView.setText("Songs(" + count + ")");
        return count;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.miImageButtonBack:
                dismiss();
                break;
            case R.id.myLayoutDeselectAll:
                // The row works as a toggle: the checkbox flips, and its new state is copied onto
                // every song.
                boolean select = selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(!select);
                if (songs != null && songs.size() > 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setDownloaded(selectAllCheckBox.isChecked());
                    }
                }
                updateSelectAllLabel(selectAllCheckBox.isChecked());
                countSelectedSongs();

                // Here the action bar follows the checkbox, not the selected count.
                if (selectAllCheckBox.isChecked()) {
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
                // The adapter refresh goes through the handler, so it runs on a later pass of the
                // looper rather than inside this click.
                handler.sendEmptyMessage(0);

                break;
            case R.id.myButtonClose:
                dismiss();
                break;

            case R.id.myButtonDone:
                saveSelectedSongs();
                break;
        }
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the dialog.
     * Every message, whatever its what value, just refreshes the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            songAdapter.notifyDataSetChanged();
        }
    };

    /**
     * ignoreCache is forwarded to MusicLoader.loadAllSongs; the task object is kept in loadTask.
     */
    private void loadSongs(final boolean ignoreCache) {
        loadTask = new AsyncTask<Void, Void, List<TrackDetails>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TrackDetails> doInBackground(Void... voids) {
                return loadSongsInBackground(voids);
            }

            @Override
            protected void onPostExecute(List<TrackDetails> trackDetailses) {
                onSongsLoaded(trackDetailses);
            }

            protected List<TrackDetails> loadSongsInBackground(Void... voids) {
                // This runs on the AsyncTask worker thread, so it must not touch any view.
                return MusicLoader.loadAllSongs(activity, ignoreCache);
            }

            protected void onSongsLoaded(List<TrackDetails> trackDetails) {
                // This runs on the UI thread. A null or empty result leaves the list empty rather
                // than keeping the songs it held before.
                songs.clear();
                if (trackDetails != null && trackDetails.size() > 0) {
                    songs.addAll(trackDetails);
                }
                songAdapter.notifyDataSetChanged();
                super.onPostExecute(trackDetails);
            }
        };
        loadTask.execute();
    }

    /**
     * Started by Done. The progress dialog shows on the UI thread before the work starts and is
     * dismissed in onSaveFinished.
     */
    private void saveSelectedSongs() {
        saveTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return saveInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean status) {
                onSaveFinished(status);
            }

            protected Boolean saveInBackground(Void... voids) {
                // Returns false only when there are no songs at all. With songs but none checked,
                // it adds nothing and still returns true. For example, 5 songs with 2 checked give
                // 2 addSongToPlaylist calls and true.
                if (songs != null && songs.size() > 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        TrackDetails track = songs.get(i);
                        if (track.getDownloaded()) {
                            long songId;
                            // Reuse the stored song if there is one, otherwise store it first
                            TrackDetails existingTrack = database.findSongByPath(track.getGenre());
                            if (existingTrack != null) {
                                // The stored record's getDuration() value serves as the song id
                                // passed to addSongToPlaylist; in the other branch, saveSong
                                // returns the id.
                                songId = existingTrack.getDuration();
                            } else {
                                songId = database.saveSong(track);
                            }
                            // The playlist's duration field is read as its id, so setPlaylist must
                            // have run before Done.
                            long playlistId = playlist.duration;

                            playlistDao.addSongToPlaylist(playlistId, songId);
                            // A hidden song always triggers updatePlaylist, and its lyrics go into
                            // details first only if they are non-empty. Any other song updates the
                            // playlist only when it carries non-empty lyrics. With several such
                            // songs, details ends up holding the last one's lyrics.
                            if (track.getHidden()) {
                                if (track.getLyrics() != null && !track.getLyrics().equals("")) {
                                    playlist.details = track.getLyrics();
                                }
                                playlistDao.updatePlaylist(playlist);
                            } else {
                                if (track.getLyrics() != null && !track.getLyrics().isEmpty()) {
                                    playlist.details = track.getLyrics();
                                    playlistDao.updatePlaylist(playlist);
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

            protected void onSaveFinished(Boolean status) {
                // This runs on the UI thread after the save. The refresh listener is called on
                // success and on failure, before the dialog closes.
                progressDialog.dismiss();
                if (status) {
                    ToastHelper.getInstance(activity)
                            .show(activity.getString(R.string.successful));
                } else {
                    ToastHelper.getInstance(activity)
                            .show(activity.getString(R.string.unsuccessful));
                }
                listener.onRefresh();
                dismiss();
                super.onPostExecute(status);
            }
        };
        saveTask.execute();
    }

}

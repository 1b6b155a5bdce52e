/*
 * Lets the user add one or more songs to an existing playlist picked from a spinner, or pass them
 * to CreatePlaylistDialog to make a new one. Callers first pass the songs through setSong or
 * setSongs, which copy them into the dialog's own list and rebuild the spinner from PlaylistDao.
 * Add then runs an AsyncTask that stores each song if needed and links it to the selected
 * playlist. The task then toasts the result, calls the refresh listener and closes. Every song in
 * the list is saved; there is no checked filter.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.callbacks.OnRefreshListener;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends Dialog implements View.OnClickListener {

    private Context context;;
    private PlaylistDao playlistDao;
    private TextView messageView;
    private Spinner playlistSpinner;
    private String[] playlistNames;
    /**
     * Filled by refreshPlaylistSpinner. The entry at selectedIndex is the target of a save, and
     * its order matches playlistNames.
     */
    private List<SyncRecord> playlists;
    private TextView addButton;
    private LinearLayout playlistLayout;
    private ArrayAdapter spinnerAdapter;
    /**
     * Current spinner position, reset to 0 on every refresh.
     */
    private int selectedIndex = 0;
    /**
     * The dialog's own copy of the songs to add. It is never replaced, only cleared and refilled.
     */
    private List<TrackDetails> songs;
    private SongDao database;
    private OnRefreshListener listener;
    private ProgressDialog progressDialog;
    AsyncTask<Void, Void, Boolean> saveTask;
    private CreatePlaylistDialog createDialog;

    final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public AddToPlaylistDialog(Context context, OnRefreshListener listener) {
        super(context);
        this.context = context;
        playlistDao = PlaylistDao.getInstance(context);
        database = SongDao.getInstance(context);
        // Built once here and reused each time Create is pressed.
        createDialog = new CreatePlaylistDialog(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_to_playlist);
        // Back no longer cancels the dialog by itself; onBackPressed below dismisses it
        // explicitly.
        setCancelable(false);
        this.context = context;
        songs = new ArrayList<TrackDetails>();
        this.listener = listener;
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");
        initViews();
    }

    /**
     * The playlist spinner is filled only here and in setSongs, so one of them must run before the
     * dialog is shown.
     */
    public void setSong(TrackDetails song) {
        songs.clear();
        songs.add(song);
        refreshPlaylistSpinner();
    }

    public void setSongs(List<TrackDetails> songs) {
        this.songs.clear();
        // Copies the elements, so later changes to the caller's list don't reach this dialog. A
        // null argument throws.
        this.songs.addAll(songs);
        refreshPlaylistSpinner();
    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed only cancels a cancelable dialog, and this one is not. The explicit
        // dismiss is what closes it on back.
        super.onBackPressed();
        dismiss();
    }

    private void initViews() {
        addButton = findViewById(R.id.myButtonAdd);
        playlistLayout = findViewById(R.id.myLayoutCurPlaylist);
        messageView = findViewById(R.id.myTextViewMessage);
        playlistSpinner = findViewById(R.id.mySpinner);


        findViewById(R.id.myButtonCancel).setOnClickListener(this);
        findViewById(R.id.myButtonCreate).setOnClickListener(this);
        findViewById(R.id.myButtonAdd).setOnClickListener(this);

    }

    private void refreshPlaylistSpinner() {
        // PlaylistDao is queried on the calling thread.
        playlists = playlistDao.getAllPlaylists();
        if (playlists != null && playlists.size() != 0) {
            addButton.setVisibility(View.VISIBLE);
            this.messageView.setText(context.getString(R.string.select_playlist_or_create_new));
            playlistLayout.setVisibility(View.VISIBLE);
            // Names are built in list order, so spinner position i matches playlists.get(i). For
            // example, playlists A, B, C give the names [A, B, C], and choosing B sets
            // selectedIndex to 1.
            playlistNames = new String[playlists.size()];
            for (int i = 0; i < playlists.size(); i++) {
                playlistNames[i] = playlists.get(i).label;
            }
            selectedIndex = 0;
            spinnerAdapter = new ArrayAdapter(context,
                    R.layout.simple_text_adapter, R.id.myTextViewTitle,
                    playlistNames);
            playlistSpinner.setAdapter(spinnerAdapter);
            // Moves the spinner to the first playlist to match selectedIndex = 0.
            playlistSpinner.setSelection(selectedIndex, true);
            playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index,
                                           long id) {
                    selectedIndex = index;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            // With no playlists, Add and the spinner row are hidden and Create is the way forward.
            addButton.setVisibility(View.GONE);
            this.messageView.setText(context.getString(R.string.no_playlist));
            playlistLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.myButtonCancel:
                dismiss();
                break;

            case R.id.myButtonCreate:
                // The song list goes to CreatePlaylistDialog, and this dialog closes once that one
                // is shown.
                createDialog.setSongs(songs);
                createDialog.show();
                dismiss();
                break;

            case R.id.myButtonAdd:
                saveToPlaylist();
                break;

        }
    }

    private void saveToPlaylist() {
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
                // Returns false only for an empty list. Otherwise each song is added to the
                // selected playlist, reusing a stored song or saving it first.
                if (songs != null && songs.size() > 0) {
                    for (int i = 0; i < songs.size(); i++) {
                        TrackDetails track = songs.get(i);
                        long songId;
                        // Reuse the stored song if there is one, otherwise store it first
                        TrackDetails existingTrack = database.findSongByPath(track.getGenre());
                        if (existingTrack != null) {
                            // The stored record's getDuration() value is the song id passed to
                            // addSongToPlaylist.
                            songId = existingTrack.getDuration();
                        } else {
                            songId = database.saveSong(track);
                        }
                        // The selected playlist's duration field is used as its id.
                        long playlistId = playlists.get(selectedIndex).duration;

                        playlistDao.addSongToPlaylist(playlistId, songId);
                        // This uses the same lyrics rule as AddSongsDialog. It changes the
                        // in-memory SyncRecord in playlists, so later songs in the loop see the
                        // updated details.
                        if (track.getHidden()) {
                            if (track.getLyrics() != null && !track.getLyrics().equals("")) {
                                playlists.get(selectedIndex).details = track.getLyrics();
                            }
                            playlistDao.updatePlaylist(playlists.get(selectedIndex));
                        } else {
                            if (track.getLyrics() != null && !track.getLyrics().isEmpty()) {
                                playlists.get(selectedIndex).details = track.getLyrics();
                                playlistDao.updatePlaylist(playlists.get(selectedIndex));
                            }

                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

            protected void onSaveFinished(Boolean status) {
                // This runs on the UI thread. The refresh listener is called on both outcomes,
                // before the dialog closes.
                progressDialog.dismiss();
                if (status) {
                    ToastHelper.getInstance(context)
                            .show(context.getString(R.string.successful));
                } else {
                    ToastHelper.getInstance(context)
                            .show(context.getString(R.string.unsuccessful));
                }
                listener.onRefresh();
                dismiss();
                super.onPostExecute(status);
            }
        };
        saveTask.execute();
    }

}

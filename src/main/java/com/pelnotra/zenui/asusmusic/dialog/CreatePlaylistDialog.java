/*
 * Shows a no-title, non-cancelable dialog that asks for a playlist name and creates that playlist
 * holding the songs given through setSong or setSongs. A text watcher copies each edit of the name
 * field into playlistName. The Create button checks that value against PlaylistDao. A background
 * AsyncTask then adds the playlist, stores or reuses each song through SongDao, links them, and
 * closes the dialog with a success toast. Callers should set the songs before the user presses
 * Create, since the task reads selectedSongs while it runs.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.ArrayList;
import java.util.List;

public class CreatePlaylistDialog extends Dialog implements View.OnClickListener {
    private EditText playlistNameInput;
    private Context context;
    private PlaylistDao playlistDatabase;
    private SongDao songDatabase;
    /**
     * Songs to put in the new playlist; setSong and setSongs clear and replace them rather than
     * appending.
     */
    private List<TrackDetails> selectedSongs;
    /**
     * Last value read from the name field by the text watcher; it stays null until the field first
     * changes, and while null, Create shows the empty-name error.
     */
    private String playlistName;
    /**
     * Shown by the background task while inserts run and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    private AsyncTask<Void, Void, Void> createTask;

    public CreatePlaylistDialog(Context context) {
        super(context);
        this.context = context;
        playlistDatabase = PlaylistDao.getInstance(context);
        songDatabase = SongDao.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_playlist);
        setCancelable(false);
        this.context = context;
        selectedSongs = new ArrayList<>();

        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");

        initViews();
    }

    /**
     * Replaces the selection with one song, or with none when song is null, and clears the name
     * field so each use starts blank; changing the text also runs the watcher that refreshes
     * playlistName.
     */
    public void setSong(TrackDetails song) {
        selectedSongs.clear();
        if (song != null) {
            selectedSongs.add(song);
        }
        playlistNameInput.setText("");
    }

    /**
     * Same as setSong but for a list; a null or empty list leaves the selection empty, and Create
     * then makes a playlist with no songs.
     */
    public void setSongs(List<TrackDetails> songs) {
        selectedSongs.clear();
        if (songs != null && songs.size() > 0) {
            selectedSongs.addAll(songs);
        }
        playlistNameInput.setText("");
    }

    /**
     * Dialog's own back handling only cancels when the dialog is cancelable, and the constructor
     * turned that off, so dismiss is called here to let Back close it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    private void initViews() {
        playlistNameInput = findViewById(R.id.myEditTextPlaylistName);
        findViewById(R.id.myButtonCancel).setOnClickListener(this);
        findViewById(R.id.myButtonCreate).setOnClickListener(this);

        playlistNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A NumberFormatException while reading the field is swallowed, leaving
                    // playlistName at its previous value.
                    playlistName = AppUtils.getInputText(context, playlistNameInput);
                } catch (NumberFormatException e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myButtonCreate:
                onCreateClicked();
                break;
            case R.id.myButtonCancel:
                dismiss();
                break;
        }
    }

    /**
     * Three outcomes: no name yet puts an error on the field; a name that some playlist already
     * has gives a toast and keeps the dialog open; anything else starts the background save.
     */
    private void onCreateClicked() {
        if (playlistName == null) {
            AppUtils.showError(playlistNameInput, context.getString(R.string.can_not_be_null));
        } else if (playlistDatabase.findPlaylistByName(playlistName) != null) {
            ToastHelper.getInstance(context).show(context.getString(R.string.existed_playlist));
        } else {
            createPlaylistInBackground();
        }
    }

    private void createPlaylistInBackground() {
        createTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The new playlist's id is used for every link below, so songs can only be linked
                // after this insert.
                long playlistId = playlistDatabase.addPlaylist(playlistName);
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    for (int i = 0; i < selectedSongs.size(); i++) {
                        TrackDetails track = selectedSongs.get(i);
                        if (track != null) {
                            // Looks up a stored song with track.getGenre() through findSongByPath
                            // and, when found, takes its getDuration() value as the id to link;
                            // otherwise the track is saved and the id returned by saveSong is
                            // linked.
                            TrackDetails savedTrack = songDatabase.findSongByPath(track.getGenre());
                            long trackId;
                            if (savedTrack != null) {
                                trackId = savedTrack.getDuration();
                            } else {
                                trackId = songDatabase.saveSong(track);
                            }
                            playlistDatabase.addSongToPlaylist(playlistId, trackId);

                            // The playlist is fetched again by name and its details are set to
                            // this track's lyrics each time, so with several such tracks the last
                            // one's lyrics remain.
                            if (track.getLyrics() != null) {
                                SyncRecord playlist = playlistDatabase.findPlaylistByName(playlistName);
                                if (playlist != null) {
                                    playlist.details = track.getLyrics();
                                    playlistDatabase.updatePlaylist(playlist);
                                }
                            }
                        }
                    }
                }
                return null;
            }


            // Runs on the main thread after all inserts: it hides the progress dialog before
            // closing this dialog and showing the success toast.
            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);
                progressDialog.dismiss();
                dismiss();
                ToastHelper.getInstance(context).show(context.getString(R.string.successful));
            }
        };

        createTask.execute();
    }
}

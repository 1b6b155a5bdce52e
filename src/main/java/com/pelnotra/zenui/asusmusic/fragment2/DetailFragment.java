/*
 * Shows the songs of one album, artist, genre, composer or playlist, chosen by the TYPE and ID
 * arguments, with a cover, a song count, a total duration and a shuffle button. onCreateView reads
 * the arguments, picks the adapter mode, builds the views, draws the cover and starts loadSongs.
 * The background task fills the songs list that the adapter shares, then applySongs updates the
 * labels, and for playlists selectAlbumArt picks and saves a cover. Shuffle copies the list into
 * PlayQueue and opens the player. Adapter progress events reach the activity through
 * playerHandler.
 */
package com.pelnotra.zenui.asusmusic.fragment2;

import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.adapter.SongTextAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnRefreshListener;
import com.pelnotra.zenui.asusmusic.componentui.LoadingLayout;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.dialog.AddSongsDialog;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mansuite.ads.util.RandomUtils;

public class DetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Handed to the adapter in initAdapter; it is 2 for playlists and 0 otherwise, so it must be
     * set before initViews runs.
     */
    private int mode = 0;
    /**
     * Static, so every instance shares it and it holds the activity from the most recent onCreate;
     * loaders, Picasso calls and playback calls all go through it.
     */
    private static MainActivity mainActivity;
    /**
     * Created once in initViews and given to the adapter; later loads clear and refill this same
     * list instead of replacing it, so the adapter keeps showing it.
     */
    public List<TrackDetails> songs;
    public SongTextAdapter adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ImageView icon;
    private TextView titleView;
    private TextView descriptionView;
    private RelativeLayout shuffleLayout;
    private TextView playAllView;
    private TextView titleTextView;

    AddSongsDialog addSongsDialog;

    private LoadingLayout loadingLayout;

    /**
     * Read from the fragment arguments; type picks both the cover source in updateCover and the
     * query in loadSongs, and id is the key for every lookup except composers.
     */
    private String title;
    private long id;
    private int type;
    private String thumb;

    private AsyncTask<Void, Void, List<TrackDetails>> loadTask;

    private PlaylistDao playlistDatabase;
    /**
     * Playlist record for type 5; its details field holds a cover path and its timestamp field
     * holds the album art id chosen by selectAlbumArt.
     */
    private SyncRecord playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        playlistDatabase = PlaylistDao.getInstance(mainActivity);

        // The dialog is made once per fragment; when it reports a refresh, loadSongs runs so the
        // list reflects changes made through it.
        addSongsDialog = new AddSongsDialog(mainActivity,
                new OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        loadSongs();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail, container,
                false);

        // Arguments are read before initViews because the adapter takes mode and the headers take
        // title; with no arguments, type 0 with id -1 is used.
        Bundle bundle = this.getArguments();
        if(bundle !=null){
            title = bundle.getString("TITLE");
            id = bundle.getLong("ID");
            type = bundle.getInt("TYPE");
            thumb = bundle.getString("THUMB");
        } else {
            title = "";
            id = -1;
            type = 0;
            thumb = "";
        }

        // Type 5 is a playlist, shown in the adapter's playlist mode
        if (type == 5) {
            // Mode 2 is handed to the adapter. playlist is only looked up here, so it stays null
            // for every other type.
            mode = 2;
            playlist = playlistDatabase.findPlaylistById(id);
        } else mode = 0;

        // The order matters: initViews creates icon and loadingLayout, which updateCover and
        // loadSongs then use.
        initViews(view);
        updateCover();
        loadSongs();

        return view;
    }

    /**
     * Types 0, 1, 3 and 4 share one rule: a null or empty thumb loads the default drawable,
     * otherwise the file path is loaded. Every Picasso branch resizes to 220 by 220 and falls back
     * to the default drawable on error. Type 2 and unknown types set the default image directly
     * without Picasso.
     */
    private void updateCover() {
        switch (type) {
            case 0:
                if (thumb == null || thumb.equals(""))
                Picasso.with(mainActivity).load(R.drawable.ic_default_albulm)
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else Picasso.with(mainActivity).load(Uri.parse("file://" + thumb))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                break;
            case 1:
                if (thumb == null || thumb.equals(""))
                Picasso.with(mainActivity).load(R.drawable.ic_default_albulm)
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else Picasso.with(mainActivity).load(Uri.parse("file://" + thumb))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                break;
            case 3:
                if (thumb == null || thumb.equals(""))
                Picasso.with(mainActivity).load(R.drawable.ic_default_albulm)
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else Picasso.with(mainActivity).load(Uri.parse("file://" + thumb))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                break;
            case 4:
                if (thumb == null || thumb.equals(""))
                Picasso.with(mainActivity).load(R.drawable.ic_default_albulm)
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else Picasso.with(mainActivity).load(Uri.parse("file://" + thumb))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                break;
            // Order of checks: a details path wins over the timestamp art, and the default shows
            // only when details is null and timestamp is zero or below.
            case 5:
                // With no cover path, the album art that selectAlbumArt stored in timestamp shows.
                if (playlist.details == null && playlist.timestamp <= 0)
                Picasso.with(mainActivity).load(R.drawable.ic_default_albulm)
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else if (playlist.details == null) Picasso.with(mainActivity)
                        .load(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), playlist.timestamp))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                else Picasso.with(mainActivity).load(Uri.parse("file://" + playlist.details))
                        .resize(220, 220).noFade().centerCrop()
                        .error(R.drawable.ic_default_albulm)
                        .placeholder(R.drawable.ic_default_albulm)
                        .into(icon);
                break;
            default:

                icon.setImageResource(R.drawable.ic_default_albulm);
                break;
        }
    }

    /**
     * Wires the header buttons to onClick and builds the list and adapter. Shuffle starts disabled
     * and the loading layout starts hidden until loadSongs runs.
     */
    protected void initViews(View view) {
        view.findViewById(R.id.miImageButtonBack).setOnClickListener(this);
        view.findViewById(R.id.myButtonAction).setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title);
        titleTextView = view.findViewById(R.id.myTextViewTitle);
        descriptionView = view.findViewById(R.id.tv_des);
        playAllView = view.findViewById(R.id.myTextViewPlayAll);
        // Placeholder until applySongs sets the real total.
        playAllView.setText("Play all (0)");

        icon = view.findViewById(R.id.myImageViewIcon);

        shuffleLayout = view.findViewById(R.id.myLayoutShufle);
        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a load has filled songs. With one song the start index is 0;
                // otherwise RandomUtils picks it.
                if (songs!=null && songs.size()>0) {
                    int random = 0;
                    if(songs.size()==1){
                        random = 0;
                    }
                    else {
                        random = RandomUtils.nextInt(0, songs.size());
                    }
                    PlaybackControl.setCurrentIndex(mainActivity, random);
                    PlaybackControl.setShuffle(mainActivity, true);
                    // Shuffle replaces the whole play queue. The chained assignment resets buffer,
                    // position and duration to 0, and the queue is refilled with this list and
                    // saved before scheduleUpdate and openPlayer run.
                    PlayQueue.bufferPercent = PlayQueue.currentPosition = PlayQueue.duration = 0;
                    PlayQueue.songs.clear();
                    PlayQueue.songs.addAll(songs);
                    PlayQueue.save(mainActivity);

                    mainActivity.scheduleUpdate();
                    mainActivity.openPlayer();
                }
            }
        });

        titleView.setText(title);
        titleTextView.setText(title);
        // Stays disabled until applySongs finds at least one song.
        shuffleLayout.setEnabled(false);

        songs = new ArrayList<TrackDetails>();

        recyclerView = view.findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must run after songs is created, since the adapter is given that list.
        initAdapter();

        loadingLayout = view.findViewById(R.id.myLoadingLayout);
        // The layout stays hidden until showLoading reveals it when a load starts; tapping it
        // starts loadSongs again.
        hideLoading();
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
    }

    private void initAdapter(){
        // Each adapter progress event is posted to playerHandler as what 0, which makes the
        // activity schedule an update and refresh the visible page.
        adapter = new SongTextAdapter(mainActivity, songs, mode, new OnProgressListener() {
            @Override
            public void onProgress(int value) {
                Message message = playerHandler.obtainMessage();
                message.what = 0;
                playerHandler.sendMessage(message);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the
     * fragment.
     */
    Handler playerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what = 0 is sent in this class. Any other value plays the current song.
            if (msg.what==0){
                mainActivity.scheduleUpdate();
                mainActivity.refreshVisiblePage();
            }
            else{
                mainActivity.playCurrentSong();
                mainActivity.refreshVisiblePage();
            }
        }
    };

    /**
     * Each call builds and runs a new task. The loading layout shows first, the song query runs
     * off the main thread, and applySongs updates the views back on the main thread.
     */
    public void loadSongs() {
        loadTask = new AsyncTask<Void, Void, List<TrackDetails>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }

            @Override
            protected List<TrackDetails> doInBackground(Void... params) {
                return loadSongsInBackground(params);
            }

            @Override
            protected void onPostExecute(List<TrackDetails> data) {
                applySongs(data);
            }

            // Type 2 and unknown types leave temp null, which applySongs shows as an empty list.
            protected List<TrackDetails> loadSongsInBackground(Void... params) {
                List<TrackDetails> temp = null;
                switch (type) {
                    case 0:
                        temp = MusicLoader.getAlbumSongs(mainActivity, id);
                        break;
                    case 1:
                        temp = MusicLoader.getArtistSongs(mainActivity, id);
                        break;
                    case 3:
                        temp = MusicLoader.getGenreSongs(mainActivity, id);
                        break;
                    case 4:
                        // Composers are looked up by title, not id, so setTitle changes what the
                        // next load returns.
                        temp = MusicLoader.getComposerSongs(mainActivity, title);
                        break;
                    case 5:
                        temp = playlistDatabase.getSongsInPlaylist(id);
                        break;
                }
                return temp;
            }

            // Hides the loading layout, then replaces the contents of songs. Example: 3 songs give
            // "3 songs" and enable shuffle, while null or empty input gives "0 song" and disables
            // it. Only playlists with songs go on to selectAlbumArt.
            protected void applySongs(List<TrackDetails> temp) {
                super.onPostExecute(temp);

                hideLoading();

                songs.clear();
                if (temp!=null && temp.size()>0){
                    songs.addAll(temp);
                    if(songs.size()==1){
                        descriptionView.setText("1 song");
                    }
                    else {
                        descriptionView.setText(songs.size()+" songs");
                    }

                    // The label shows the summed duration of all songs as formatted by AppUtils,
                    // not a count.
                    playAllView.setText("Play all (" + AppUtils.formatDuration(MusicLoader.getTotalDuration(songs)) + ")");
                    shuffleLayout.setEnabled(true);
                    // Runs after the list is filled, because selectAlbumArt reads songs.
                    if (type == 5) selectAlbumArt();
                }
                else{
                    playAllView.setText("Play all (0)");
                    descriptionView.setText("0 song");
                    shuffleLayout.setEnabled(false);
                }
                // Notifies the adapter as soon as the list has been refilled.
                adapter.notifyDataSetChanged();
            }
        };

        loadTask.execute();
    }

    // Picks the first song whose album art exists as the playlist cover
    private void selectAlbumArt() {
        // An existing cover path, or no songs, skips the search and just redraws the cover.
        if (playlist.details != null || songs == null || songs.size() <= 0)
        {
            updateCover();
            return;
        }

        final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

        for(int i = 0; i < songs.size(); i++) {
            TrackDetails data = songs.get(i);

            // The getFileSize value is used as the album art id, and negative values are skipped.
            // Example: for values -1, 12 and 7, where 12 has no art and 7 does, 7 is stored.
            if (data.getFileSize() >= 0)
            {
                Uri uri = ContentUris.withAppendedId(albumArtUri, data.getFileSize());
                ParcelFileDescriptor fd = null;
                try
                {
                    // Opening the art read-only is the existence test; FileNotFoundException means
                    // this song has no art and the loop moves on.
                    fd = mainActivity.getContentResolver().openFileDescriptor(uri, "r");
                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                    fd = null;
                }
                if (fd != null)
                {
                    try
                    {
                        // The descriptor is needed only for the test, so it is closed at once.
                        fd.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                    // The found id is stored and saved through updatePlaylist, and the loop stops
                    // at this first match; if no song has art, timestamp keeps its old value.
                    playlist.timestamp = data.getFileSize();
                    playlistDatabase.updatePlaylist(playlist);
                    break;
                }
            }
        }
        // Runs on every path that gets here, so the cover reflects the result.
        updateCover();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Redraws the rows without reloading them; the null check covers calls made before initViews.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The popup menu gets 2 when the activity's currentPage is 1, and 1 otherwise.
        if (v.getId() == R.id.myButtonAction){
            if(mainActivity.currentPage==1) {
                mainActivity.showPopupMenu(v, 2);
            }
            else{
                mainActivity.showPopupMenu(v, 1);
            }
        }
        else if (v.getId() == R.id.miImageButtonBack) {
            mainActivity.popStackedScreen();
        }
    }


    /**
     * Needs the views from onCreateView. The playlist label changes only in memory, because this
     * method does not call updatePlaylist.
     */
    public void setTitle(String title){
        this.title = title;
        if (playlist != null) playlist.label = title;
        titleView.setText(title);
        titleTextView.setText(title);
    }

    public void showDialog(){
        // playlist is only set for type 5. Other types pass null.
        addSongsDialog.setPlaylist(playlist);
        addSongsDialog.show();
    }

}

/*
 * Runs the main music screen: a sliding-up player panel over a shared play queue, where
 * PlayQueue.songs holds the queue and PlaybackControl stores the current index, shuffle, repeat
 * and theme. Broadcasts from MediaPlayService drive the panel, seek bar, loading bar and heart
 * icon. User actions such as next, previous, swipes, queue edits and deletes first change the
 * stored index and then go through Handler debounces: scheduleUpdate waits 200 ms and then calls
 * playCurrentSong, while scheduleRefresh waits 500 ms and then calls refreshAdapters. onCreate
 * registers the receivers and builds the service intent, but the views come from initViews, which
 * must have run before the receivers, onResume or any queue method touch them. Protected empty
 * hooks let a subclass react to panel, favourite and playlist changes.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.adapter.SongAdapter;
import com.pelnotra.zenui.asusmusic.adapter.SongTextAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnFinishListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnPositionListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnRefreshListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnToggleListener;
import com.pelnotra.zenui.asusmusic.componentui.MusicPlayer;
import com.pelnotra.zenui.asusmusic.componentui.PlayPauseView;
import com.pelnotra.zenui.asusmusic.componentui.RepeatButton;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.dialog.AddToPlaylistDialog;
import com.pelnotra.zenui.asusmusic.dialog.DialogHelper;
import com.pelnotra.zenui.asusmusic.dialog.SleepTimerDialog;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MediaPlayService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mansuite.ads.component.FaceBookAdsLayout;
import mansuite.ads.util.AdsPreferences;

public class NowPlayingActivity extends AppCompatActivity implements OnClickListener, OnRefreshListener {

    /**
     * Debounce for refreshAdapters: scheduleRefresh reposts refreshRunnable 500 ms ahead, so a
     * burst of broadcasts produces a single adapter refresh.
     */
    Handler refreshHandler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAdapters();
            // Clears any other pending post of this runnable once a refresh has run.
            refreshHandler.removeCallbacks(this);
        }
    };
    /**
     * Opened from the popup menu's sleep timer item after its time fields are refreshed.
     */
    SleepTimerDialog sleepTimerDialog;
    /**
     * Drives scheduleUpdate, which posts updateRunnable to play the current entry after a 200 ms
     * delay.
     */
    Handler updateHandler = new Handler();
    Handler favouriteHandler = new Handler();
    /**
     * Posted 2 s after the heart is switched on and cancelled when it is switched off, so quick
     * toggling writes the queue entry through PlayQueue.updateSong at most once.
     */
    Runnable favouriteRunnable = new Runnable() {
        @Override
        public void run() {
            // The index is checked against the queue again because the queue can shrink or be
            // emptied during the 2 s delay.
            if (PlaybackControl.getCurrentIndex(context) >= 0 && PlayQueue.songs != null && PlayQueue.songs.size() > PlaybackControl.getCurrentIndex(context)) {
                PlayQueue.updateSong(context, PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)));
            }
            favouriteHandler.removeCallbacks(favouriteRunnable);
        }
    };
    /**
     * Playlist store, keyed by the value a song returns from getDuration, as in
     * countPlaylistsWithSong and removeSongFromPlaylist.
     */
    protected PlaylistDao playlistDao;
    ProgressDialog progressDialog;
    protected FragmentManager fragmentManager;
    CoverFlowAdapter coverAdapter;
    Intent serviceIntent;
    /**
     * Passed to PlayQueue.openRingtoneMaker from the menu; onCreate sets it to false.
     */
    public boolean ringtoneEnabled;
    public Context context;
    public int accentColor;
    /**
     * Measured in dp, with a floor of 360 applied in onCreate.
     */
    public int panelHeight = 360;
    public int screenWidth;
    public SlidingUpPanelLayout slidingPanel;
    public MusicPlayer musicPlayer;
    public SongTextAdapter songAdapter;
    RecyclerView songList;
    FaceBookAdsLayout adsLayout;
    private JazzyViewPager viewPager;
    private LinearLayout dragLayout;
    private TextView songTitleView;
    private TextView songDescView;
    private ProgressBar loadingBar;
    private ImageButton prevButton;
    private ImageButton prevSmallButton;
    private ImageButton nextSmallButton;
    private ImageButton nextButton;
    private ImageButton favouriteButton;
    private ImageButton moreButton;
    private ImageButton shuffleButton;
    private RepeatButton repeatButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView maxTimeView;
    private PlayPauseView playPauseView;
    private View footerView;
    /**
     * True while the queue list replaces the cover pager; it is set by musicPlayer's function
     * toggle and reset to false on every panel state change and when a queue row reports progress.
     */
    private boolean nowPlaying = false;
    /**
     * Tracks the service's buffering state. A "buffering" value of 0 shows the loading bar unless
     * the current entry is downloaded, and any other value or missing extras hides it. Each case
     * then schedules a refresh.
     */
    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for an absent key, so extras without "buffering" are
                // treated as buffering in progress.
                int status = bundle.getInt("buffering");
                if (status == 0) {
                    // Exceptions from an empty queue or an out-of-range index are swallowed, and
                    // the bar keeps its previous visibility.
                    try {
                        if (!PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getDownloaded()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                    scheduleRefresh();

                } else {
                    loadingBar.setVisibility(View.INVISIBLE);
                    scheduleRefresh();
                }
            } else {
                loadingBar.setVisibility(View.INVISIBLE);
                scheduleRefresh();
            }
        }
    };
    /**
     * Target of scheduleUpdate. It plays whatever index is stored when the 200 ms delay ends, so
     * only the last of several fast index changes gets played.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateHandler.removeCallbacks(updateRunnable);
            playCurrentSong();
        }
    };
    /**
     * Fired by the service's general broadcast action; it shows or hides the panel depending on
     * whether the stored index still falls inside the queue.
     */
    private BroadcastReceiver visibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePanelVisibility();
        }
    };
    /**
     * Counts panel collapses while ads are enabled. On odd counts an ad is loaded into the
     * invisible layout and on even counts the layout is removed, so the first collapse loads an ad
     * and the second hides it.
     */
    private int panelCollapseCount = 0;
    /**
     * Fired on the service's UI update action. It redraws the player at once, schedules an adapter
     * refresh and clears the loading bar whenever playback is not running.
     */
    private BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayerUi();
            scheduleRefresh();
            if (!PlaybackControl.isPlaying(context)) {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Debounce for page swipes: 500 ms after the last page change it marks playback stopped,
     * resyncs the adapters and schedules playback of the new index, so swiping across several
     * covers plays only the final one.
     */
    private Handler pageHandler = new Handler();
    private Runnable pageRunnable = new Runnable() {
        @Override
        public void run() {
            PlayQueue.setPlaying(context, false);
            refreshAdapters();
            scheduleUpdate();
            pageHandler.removeCallbacks(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are not looked up here. View fields stay null until initViews runs.
        super.onCreate(savedInstanceState);

        // On API levels above Gingerbread, StrictMode is set to permit every operation on this
        // thread, so disk or network work done on the main thread is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Shared with SetRingtoneTask, which shows it before the ringtone work and dismisses it
        // afterwards.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle(null);

        // Screen height is converted to dp and raised to at least 360; for example, a 320 dp
        // result becomes 360.
        panelHeight = (int) AppUtils.pxToDp(AppUtils.getScreenHeight(this), this);
        if (panelHeight < 360) {
            panelHeight = 360;
        }
        // Display width in px; the song and album grids size their columns from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Assigned before anything else reads the field; the runnables, listeners and adapters in
        // this class use context rather than this.
        context = this;
        // All three receivers registered here are unregistered in onDestroy, so these two methods
        // must stay paired.
        registerReceiver(uiReceiver, new IntentFilter("com.pelnotra.zenui.asusmusic.service.UPDATE_UI"));
        registerReceiver(visibilityReceiver, new IntentFilter("com.pelnotra.zenui.asusmusic.service.BROADCAST_ACTION"));
        registerReceiver(bufferReceiver, new IntentFilter("com.pelnotra.zenui.asusmusic.service.BROADCAST_BUFFER"));

        // serviceIntent is reused for every startService call, each time with a "NEW" extra that
        // tells the service whether to begin a fresh track.
        createServiceIntent();

        playlistDao = PlaylistDao.getInstance(this);
        ringtoneEnabled = false;
        // An unset theme (-1), as on a first run, resets the current index to 0.
        if (PlaybackControl.getTheme(this) == -1) {
            PlaybackControl.setCurrentIndex(this, 0);
        }

        sleepTimerDialog = new SleepTimerDialog(this);
        sleepTimerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Kept in a protected field for use by subclasses.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * A negative stored theme is replaced by 0 and saved before being applied.
     */
    public void applySavedTheme() {
        int theme = PlaybackControl.getTheme(this);
        if (theme < 0) {
            theme = 0;
            PlaybackControl.setTheme(this, 0);
        }

        AppUtils.applyTheme(this, theme);
    }

    /**
     * songList is created in initRecyclerView, so this method must only run after that call.
     */
    private void updateSongListVisibility() {
        if (nowPlaying) {
            songList.setVisibility(View.VISIBLE);
        } else {
            songList.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation and then deletes the file at the song's getGenre path. The media store
     * row for that path is removed first, then the file itself. A successful delete keeps the
     * queue and current index consistent, refreshes the pager, drops the row at position from the
     * calling adapter and removes the stored record. A failed file delete only shows a toast.
     */
    public void confirmDelete(final SongAdapter adapter, final TrackDetails song, final int position) {
        DialogHelper.showConfirmDialog(this, "Are you sure want to delete file " + song.getArtist() + " from SD card?", "Delete File", "Agree", "Cancel", new OnFinishListener() {
            @Override
            public void onFinish() {
                File file = new File(song.getGenre());
                if (file != null) {
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                    if (file.delete()) {
                        ToastHelper.getInstance(context).show(getString(R.string.success_delete));
                        // When the deleted song is not the current one, its first queue match by
                        // path is removed. If that match sat before the current entry, the index
                        // drops by one so the same song stays current: with current 3 and the
                        // match at 1, the index becomes 2.
                        if (PlayQueue.songs != null && PlayQueue.songs.size() > 0) {
                            int current = PlaybackControl.getCurrentIndex(context);
                            if (current >= 0) {
                                if (!PlayQueue.songs.get(current).getGenre().equals(song.getGenre())) {
                                    int queueIndex = -1;
                                    for (int idx = 0; idx < PlayQueue.songs.size(); idx++) {
                                        if (song.getGenre().equals(PlayQueue.songs.get(idx).getGenre())) {
                                            queueIndex = idx;
                                            break;
                                        }
                                    }
                                    if (queueIndex >= 0) {
                                        PlayQueue.songs.remove(queueIndex);
                                        if (queueIndex < current) {
                                            PlaybackControl.setCurrentIndex(context, current - 1);
                                        }
                                    }
                                } else {
                                    // When the deleted song is the current one, the index stays
                                    // where it was and now points at the next song; only the last
                                    // entry wraps to 0. In a queue of 5, deleting current 4 gives
                                    // index 0, and deleting current 2 makes the old entry 3
                                    // current at index 2. Deleting the only entry leaves an empty
                                    // queue with index 0, and playCurrentSong then hides the
                                    // panel.
                                    if (current == PlayQueue.songs.size() - 1) {
                                        current = 0;
                                    }
                                    // The stored index is re-read here because the local copy may
                                    // already have wrapped to 0.
                                    PlayQueue.songs.remove(PlaybackControl.getCurrentIndex(context));
                                    PlaybackControl.setCurrentIndex(context, current);
                                    PlayQueue.setPlaying(context, false);
                                    // Playback is flagged off first, so the delayed
                                    // playCurrentSong starts the new current entry from zero.
                                    scheduleUpdate();
                                }
                            }
                        }

                        refreshAdapters();
                        // position is the row in the calling adapter.
                        adapter.removeItem(position);

                        SongDao.getInstance(context).deleteSongByPath(song.getGenre());
                    } else {
                        ToastHelper.getInstance(context).show(getString(R.string.delete_failed));
                    }
                }
            }
        }, new OnFinishListener() {
            @Override
            public void onFinish() {
            }
        }, true);
    }

    /**
     * Drops the heart from a song. A song in no playlist loses its stored record outright;
     * otherwise the record is kept with its favourite flag cleared. Playlists are counted by the
     * getDuration value and records are matched by the getGenre path.
     */
    public void removeFavourite(TrackDetails song, int position) {
        SongDao songDao = SongDao.getInstance(context);
        int countPlaylist = playlistDao.countPlaylistsWithSong(song.getDuration());
        if (countPlaylist == 0) {
            songDao.deleteSongByPath(song.getGenre());
        } else {
            song.setFavorite(false);
            songDao.saveSong(song);
        }
        onFavouritesOrHistoryChanged();
    }

    /**
     * Acts only when a stored record exists for the song's path. It unlinks the song from the
     * playlist and then deletes the record unless the song is a favourite. The hook runs in every
     * case.
     */
    public void removeFromPlaylist(long playlistID, TrackDetails song) {
        SongDao songDao = SongDao.getInstance(context);
        TrackDetails oldSong = songDao.findSongByPath(song.getGenre());
        if (oldSong != null) {
            playlistDao.removeSongFromPlaylist(playlistID, song.getDuration());
            if (!oldSong.getFavorite()) {
                songDao.deleteSongByPath(song.getGenre());
            }
        }
        onPlaylistSongRemoved();
    }

    /**
     * Follows the same index rules as the queue step in confirmDelete: an earlier removal shifts
     * the index down by one, and removing the current entry keeps the index or wraps from the last
     * entry to 0, then restarts playback through scheduleUpdate. An empty queue or a negative
     * index leaves the queue untouched, but the adapters are still refreshed.
     */
    public void removeSongFromQueue(TrackDetails song) {
        if (PlayQueue.songs != null && PlayQueue.songs.size() > 0) {
            int current = PlaybackControl.getCurrentIndex(context);
            if (current >= 0) {
                if (!PlayQueue.songs.get(current).getGenre().equals(song.getGenre())) {
                    int position = -1;
                    for (int idx = 0; idx < PlayQueue.songs.size(); idx++) {
                        if (song.getGenre().equals(PlayQueue.songs.get(idx).getGenre())) {
                            position = idx;
                            break;
                        }
                    }
                    if (position >= 0) {
                        PlayQueue.songs.remove(position);
                        if (position < current) {
                            PlaybackControl.setCurrentIndex(context, current - 1);
                        }
                    }
                } else {
                    if (current == PlayQueue.songs.size() - 1) {
                        current = 0;
                    }
                    PlayQueue.songs.remove(PlaybackControl.getCurrentIndex(context));
                    PlaybackControl.setCurrentIndex(context, current);
                    PlayQueue.setPlaying(context, false);
                    scheduleUpdate();
                }
            }
        }

        refreshAdapters();
    }

    /**
     * Deletes the record only when the song is in no playlist and not a favourite; otherwise it
     * keeps the record with rank 0. The heart toggle in initViews deletes a record only when its
     * rank is 0 and it is in no playlist.
     */
    public void removeFromHistory(TrackDetails song) {
        SongDao songDao = SongDao.getInstance(context);
        int countPlaylist = playlistDao.countPlaylistsWithSong(song.getDuration());
        if (countPlaylist == 0 && song.getFavorite() == false) {
            songDao.deleteSongByPath(song.getGenre());
        } else {
            song.setRank(0);
            songDao.saveSong(song);
        }
        onFavouritesOrHistoryChanged();
    }

    public void setAsRingtone(TrackDetails song) {
        // Runs AppUtils.applyRingtone for the song's path off the main thread; the progress dialog
        // covers the wait.
        new SetRingtoneTask(song.getGenre()).execute(new Void[0]);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Into an empty queue the song becomes index 0, the pager is synced and playback starts at
     * once. Into a non-empty queue the song is appended only if the queue does not already contain
     * it by equals, and playback is left alone.
     */
    public void addSongToQueue(TrackDetails song) {
        if (PlayQueue.songs.size() == 0) {
            PlayQueue.songs.add(song);
            songAdapter.notifyDataSetChanged();
            PlaybackControl.setCurrentIndex(context, 0);
            if (PlayQueue.songs.size() > 0) {
                coverAdapter.replaceSongs(PlayQueue.songs);
            }
            // The pager is moved only when it has a page for the stored index; otherwise
            // setCurrentItem would clamp to the last page.
            if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
            }
            playCurrentSong();
            scheduleRefresh();
        } else {
            if (!PlayQueue.songs.contains(song)) {
                PlayQueue.songs.add(song);
                songAdapter.notifyDataSetChanged();
                if (PlayQueue.songs.size() > 0) {
                    coverAdapter.replaceSongs(PlayQueue.songs);
                }
                if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                    viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
                }
            }
        }
    }

    /**
     * Works like addSongToQueue, except that appending to a non-empty queue does no duplicate
     * check, so the same song can end up in the queue twice.
     */
    public void addSongsToQueue(List<TrackDetails> songs) {
        if (PlayQueue.songs.size() == 0) {
            PlayQueue.songs.addAll(songs);
            songAdapter.notifyDataSetChanged();
            PlaybackControl.setCurrentIndex(context, 0);
            if (PlayQueue.songs.size() > 0) {
                coverAdapter.replaceSongs(PlayQueue.songs);
            }
            if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
            }
            playCurrentSong();
            scheduleRefresh();
        } else {
            PlayQueue.songs.addAll(songs);
            songAdapter.notifyDataSetChanged();
            if (PlayQueue.songs.size() > 0) {
                coverAdapter.replaceSongs(PlayQueue.songs);
            }
            if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
            }
        }
    }

    /**
     * Created near the end of initViews, so showAddToPlaylist and showAddAllToPlaylist need
     * initViews to have run first.
     */
    private AddToPlaylistDialog playlistDialog;

    public void showAddToPlaylist(TrackDetails song) {
        playlistDialog.setSong(song);
        playlistDialog.show();
    }

    public void showAddAllToPlaylist(List<TrackDetails> songs) {
        playlistDialog.setSongs(songs);
        playlistDialog.show();
    }

    /**
     * Looks up every view, wires the listeners and builds the adapters. The order matters:
     * accentColor is resolved before the prev and next tints use it, songAdapter is built before
     * initRecyclerView attaches it, and coverAdapter is set on the pager before any refresh runs.
     */
    protected void initViews() {

        adsLayout = findViewById(R.id.myFaceBookAdsLayout);
        adsLayout.setAdsEnabled(true);
        if (adsLayout != null) {
            // An ads status of 1 loads an ad into the layout; any other status removes the layout.
            if (AdsPreferences.getAdsStatus(context) == 1) {
                adsLayout.loadAds();
            } else {
                adsLayout.setVisibility(View.GONE);
            }
        }

        favouriteButton = findViewById(R.id.myImageViewFavourite);
        // Toggles the heart for the current entry. With a stored record for its path, the flag is
        // flipped; a new favourite is saved, and an unfavourited record is deleted when it is in
        // no playlist and has rank 0, or saved with the flag cleared otherwise. Without a stored
        // record, the song is marked favourite and saved. The result is then mirrored onto the
        // queue entry.
        favouriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackDetails song = PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context));
                SongDao songDao = SongDao.getInstance(context);
                TrackDetails oldSong = songDao.findSongByPath(song.getGenre());
                if (oldSong != null) {
                    oldSong.setFavorite(!oldSong.getFavorite());
                    if (oldSong.getFavorite()) {
                        songDao.saveSong(oldSong);
                    } else {
                        int countPlaylist = playlistDao.countPlaylistsWithSong(oldSong.getDuration());
                        if (countPlaylist == 0 && oldSong.getRank() == 0) {
                            songDao.deleteSongByPath(oldSong.getGenre());
                        } else {
                            oldSong.setFavorite(false);
                            songDao.saveSong(oldSong);
                        }
                    }
                    PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).setFavorite(oldSong.getFavorite());
                } else {
                    song.setFavorite(true);
                    songDao.saveSong(song);
                    PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).setFavorite(song.getFavorite());
                }

                // The icon follows the queue entry's flag. Turning the heart on re-arms the 2 s
                // favouriteRunnable, replacing any pending post, while turning it off cancels that
                // post.
                if (PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getFavorite()) {
                    favouriteButton.setImageResource(R.drawable.ic_heart);
                    favouriteButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    favouriteHandler.removeCallbacks(favouriteRunnable);
                    favouriteHandler.postDelayed(favouriteRunnable, 2000);
                } else {
                    favouriteButton.setImageResource(R.drawable.ic_heart_outline);
                    favouriteHandler.removeCallbacks(favouriteRunnable);
                    favouriteButton.clearColorFilter();
                }
                onFavouritesOrHistoryChanged();
            }
        });

        songTitleView = findViewById(R.id.myTextViewSongTile);
        songDescView = findViewById(R.id.myTextViewSongDes);
        // This selected state is set again on every panel collapse or expansion.
        songTitleView.setSelected(true);

        moreButton = findViewById(R.id.myImageButtonMore);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailActionPopup(v);
            }
        });

        // Resolves the theme's colorAccent, which later tints the heart and the prev and next
        // buttons.
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        accentColor = value.data;

        footerView = findViewById(R.id.myViewFooter);

        loadingBar = findViewById(R.id.myProgressBarLoading);
        loadingBar.setVisibility(View.INVISIBLE);

        musicPlayer = findViewById(R.id.myMusicPlayer);
        dragLayout = findViewById(R.id.dragView);
        slidingPanel = findViewById(R.id.sliding_layout);
        // The player bar is the handle for dragging the panel.
        slidingPanel.setDragView(musicPlayer);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                NowPlayingActivity.this.onPanelStateChanged(newState);
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    musicPlayer.setState(MusicPlayer.PlayerMode.MODE_CONTROL);
                    // The ad rotation runs only while ads status is 1 and a non-empty ad id is
                    // stored; otherwise the ad layout is removed.
                    if (AdsPreferences.getAdsStatus(context) == 1 && !AdsPreferences.getAdsId(context).equals("")) {
                        if (adsLayout != null) {
                            if (AdsPreferences.getAdsStatus(context) == 1) {
                                panelCollapseCount++;
                                // Odd counts load a fresh ad into the hidden layout and even
                                // counts remove the layout, so ads alternate across collapses: 1
                                // loads, 2 hides, 3 loads.
                                if (panelCollapseCount % 2 == 0) {
                                    adsLayout.setVisibility(View.GONE);
                                } else {
                                    adsLayout.setVisibility(View.INVISIBLE);
                                    adsLayout.loadAds();
                                }
                            } else {
                                adsLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (adsLayout != null) {
                            adsLayout.setVisibility(View.GONE);
                        }
                    }
                    if (songTitleView != null) {
                        songTitleView.setSelected(true);
                    }
                    musicPlayer.setActive(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    updateNowPlayingInfo();
                    musicPlayer.setState(MusicPlayer.PlayerMode.MODE_INFOR);
                    songAdapter.notifyDataSetChanged();
                    if (PlayQueue.songs.size() > 0) {
                        coverAdapter.replaceSongs(PlayQueue.songs);
                    }
                    if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                        viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
                    }
                    if (songTitleView != null) {
                        songTitleView.setSelected(true);
                    }
                    musicPlayer.setActive(false);
                }
                nowPlaying = false;
                musicPlayer.setNowPlaying(nowPlaying);
                updateSongListVisibility();
            }
        });
        // Tapping the faded area behind the expanded panel collapses it.
        slidingPanel.setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        currentTimeView = findViewById(R.id.myTextViewCurTime);
        maxTimeView = findViewById(R.id.myTextViewMaxTime);
        seekBar = findViewById(R.id.mySeekBar);

        playPauseView = findViewById(R.id.myTogglePlaying);
        shuffleButton = findViewById(R.id.myToggleShuffle);
        // Flips the stored shuffle flag and updates the icon and toast to match. onClick reads the
        // flag when choosing the next or previous index.
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackControl.isShuffle(context)) {
                    PlaybackControl.setShuffle(context, false);
                    shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_grey);
                    ToastHelper.getInstance(context).show(getString(R.string.shuffer_off));

                } else {
                    PlaybackControl.setShuffle(context, true);
                    shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_active);
                    ToastHelper.getInstance(context).show(getString(R.string.shuffer_on));
                }

                AppUtils.animateButton(shuffleButton);
            }
        });

        repeatButton = findViewById(R.id.myRepeatButton);
        // Stores whatever mode the button reports. Modes 0, 1 and 2 show the off, all and one
        // toasts; any other value is stored without a toast.
        repeatButton.setOnRepeatButtonClickListener(new OnPositionListener() {
            public void onPosition(int modeId) {
                PlaybackControl.setRepeatMode(context, modeId);
                switch (modeId) {
                    case 0:
                        ToastHelper.getInstance(context).show(getString(R.string.repeat_off));
                        break;
                    case 1:
                        ToastHelper.getInstance(context).show(getString(R.string.repeat_all));
                        break;
                    case 2:
                        ToastHelper.getInstance(context).show(getString(R.string.repeat_one));
                        break;
                }

                AppUtils.animateButton(repeatButton);
            }
        });
        if (PlaybackControl.isShuffle(this)) {
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_active);
        } else {
            shuffleButton.setBackgroundResource(R.drawable.ic_shuffle_grey);
        }

        repeatButton.setMode(PlaybackControl.getRepeatMode(this));

        // The seek bar is restored only while playing with a known duration, so a fresh screen
        // does not show a stale position.
        if (PlaybackControl.isPlaying(this) && PlayQueue.duration > 0) {
            seekBar.setProgress(PlayQueue.currentPosition);
            seekBar.setMax(PlayQueue.duration);
        }

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls in updatePlayerUi report fromUser as
                // false, so they cannot loop back into a seek.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // When the view shows paused, it switches to playing and either starts the service with
        // NEW set to true, if it is not running, or flags playback on. When it shows playing, it
        // pauses through PlayQueue. In both cases a refresh is scheduled.
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseView.isPlaying() != true) {
                    playPauseView.showPlaying();
                    if (AppUtils.isServiceRunning(context, MediaPlayService.class.getName()) == false) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEW", true);
                        serviceIntent.putExtras(bundle);

                        startService(serviceIntent);
                    } else {
                        PlayQueue.setPlaying(context, playPauseView.isPlaying());
                    }
                } else {
                    PlayQueue.pause(context);
                    playPauseView.showPaused();
                }
                scheduleRefresh();
            }
        });
        if (PlaybackControl.isPlaying(this)) {
            playPauseView.showPlaying();
        } else {
            playPauseView.showPaused();
        }

        prevButton = findViewById(R.id.myImageButtonPrev);
        // All four prev and next buttons share the activity's onClick, which dispatches on the
        // view id.
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.myImageButtonNext);
        nextButton.setOnClickListener(this);

        prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        prevSmallButton = findViewById(R.id.myImageButtonPrevSmall);
        prevSmallButton.setOnClickListener(this);
        nextSmallButton = findViewById(R.id.myImageButtonNextSmall);
        nextSmallButton.setOnClickListener(this);

        prevSmallButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        nextSmallButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        viewPager = findViewById(R.id.mySubViewPage);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
        // ViewPager treats any limit below 1 as 1, so neighbouring covers are still kept.
        viewPager.setOffscreenPageLimit(0);
        // The adapter gets its own list, which replaceSongs refills from the queue; queue edits
        // reach the pager only through replaceSongs.
        coverAdapter = new CoverFlowAdapter(new ArrayList<TrackDetails>());
        viewPager.setAdapter(coverAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a page that differs from the stored index counts as a swipe. The index is
                // stored at once, and playback follows 500 ms after the last swipe. Programmatic
                // moves to the stored index return early here.
                if (position != PlaybackControl.getCurrentIndex(context)) {
                    PlaybackControl.setCurrentIndex(context, position);
                    pageHandler.removeCallbacks(pageRunnable);
                    pageHandler.postDelayed(pageRunnable, 500);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupPlayerListeners();
        playlistDialog = new AddToPlaylistDialog(context, this);

        // The adapter is given the queue list itself, so queue edits appear after
        // notifyDataSetChanged. A row's progress callback plays the stored index 200 ms later and
        // hides the list again.
        songAdapter = new SongTextAdapter(this, PlayQueue.songs, 4, new OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                scheduleUpdate();
                nowPlaying = false;
                musicPlayer.setNowPlaying(nowPlaying);
                updateSongListVisibility();
            }
        });

        // Must follow the songAdapter assignment, since initRecyclerView attaches that adapter.
        initRecyclerView();
    }


    private void setupPlayerListeners() {
        musicPlayer.setOncheckChangListener(new OnToggleListener() {
            @Override
            public void onToggle(boolean isOn) {
                if (isOn) {
                    if (AppUtils.isServiceRunning(context, MediaPlayService.class.getName()) == false) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("NEW", true);
                        serviceIntent.putExtras(bundle);
                        startService(serviceIntent);
                    } else {
                        PlayQueue.setPlaying(context, isOn);
                    }
                } else {
                    PlayQueue.setPlaying(context, isOn);
                }
                scheduleRefresh();
            }
        });

        musicPlayer.setPanelOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A collapsed panel expands; any other state collapses it.
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        // This toggle decides whether the queue list is shown inside the expanded panel.
        musicPlayer.setFunctinOncheck(new OnToggleListener() {
            @Override
            public void onToggle(boolean on) {
                nowPlaying = on;
                updateSongListVisibility();
            }
        });

        musicPlayer.setOnClickListenerClose(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * With a valid index, the heart is first set from the stored record and then overridden by the
     * queue entry's own flag, so the queue entry decides the final icon. The title shows getArtist
     * and the subtitle getAlbum. With no valid index, the title is left unchanged and the heart
     * shows an empty outline but stays visible.
     */
    private void updateNowPlayingInfo() {
        if (PlayQueue.songs != null && PlaybackControl.getCurrentIndex(context) >= 0
                && PlayQueue.songs.size() > PlaybackControl.getCurrentIndex(context)) {
            TrackDetails song = PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context));
            favouriteButton.setVisibility(View.VISIBLE);
            SongDao songDao = SongDao.getInstance(context);
            TrackDetails oldSong = songDao.findSongByPath(PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getGenre());

            if (oldSong != null) {
                if (oldSong.getFavorite()) {
                    favouriteButton.setImageResource(R.drawable.ic_heart);
                    favouriteButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                } else {
                    favouriteButton.setImageResource(R.drawable.ic_heart_outline);
                    favouriteButton.clearColorFilter();
                }
            } else {
                favouriteButton.setImageResource(R.drawable.ic_heart_outline);
                favouriteButton.clearColorFilter();
            }

            if (PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getFavorite()) {
                favouriteButton.setImageResource(R.drawable.ic_heart);
                favouriteButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            } else {
                favouriteButton.setImageResource(R.drawable.ic_heart_outline);
                favouriteButton.clearColorFilter();
            }
            songTitleView.setText(song.getArtist());
            songDescView.setText(song.getAlbum());
        } else {
            favouriteButton.clearColorFilter();
            favouriteButton.setImageResource(R.drawable.ic_heart_outline);
            favouriteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the view shows paused, the current song is restarted first, which zeroes the shared
     * position, and the seek then moves to msec.
     */
    private void seekTo(int msec) {
        if (playPauseView.isPlaying() != true) {
            playCurrentSong();
        }
        PlayQueue.seekTo(this, msec);
    }

    /**
     * Shows the loading bar right away when the current entry is not ready. Playback is restarted
     * 200 ms later through playCurrentSong, and a newer call replaces a pending one.
     */
    public void scheduleUpdate() {
        // Exceptions from an empty queue or a bad index are swallowed, so the restart is still
        // posted.
        try {
            if (!PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getDownloaded()) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        updateHandler.removeCallbacks(updateRunnable);
        updateHandler.postDelayed(updateRunnable, 200);
    }

    /**
     * The shared position, duration and buffer are zeroed first, so the UI shows 0:00 until the
     * service reports. A valid index loads the song into the player, reveals the panel collapsed
     * if it was hidden, and starts the service with NEW set to true or calls PlayQueue.play. An
     * index outside the queue hides the panel instead.
     */
    public void playCurrentSong() {
        int index = PlaybackControl.getCurrentIndex(this);
        PlayQueue.currentPosition = 0;
        PlayQueue.duration = 0;
        PlayQueue.bufferPercent = 0;
        if (PlayQueue.songs != null && index >= 0
                && PlayQueue.songs.size() > index) {
            musicPlayer.setSong(PlayQueue.songs.get(index));
            if (dragLayout.getVisibility() != View.VISIBLE) {
                dragLayout.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            if (AppUtils.isServiceRunning(this, MediaPlayService.class.getName()) == false) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEW", true);
                serviceIntent.putExtras(bundle);
                startService(serviceIntent);
            } else {
                PlayQueue.play(this);
            }
            updatePlayerUi();
        } else {
            if (dragLayout.getVisibility() != View.GONE) {
                dragLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    /**
     * The intent targets MediaPlayService; the try block only logs a failure, and serviceIntent
     * then stays null.
     */
    private void createServiceIntent() {
        try {
            serviceIntent = new Intent(this, MediaPlayService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility changes only when the current one differs, so repeated broadcasts do not reset a
     * panel the user has expanded back to collapsed.
     */
    private void updatePanelVisibility() {
        int index = PlaybackControl.getCurrentIndex(this);
        if (index < 0 || PlayQueue.songs == null
                || PlayQueue.songs.size() <= index) {
            if (dragLayout.getVisibility() != View.GONE) {
                dragLayout.setVisibility(View.GONE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            if (footerView.getVisibility() != View.GONE) {
                footerView.setVisibility(View.GONE);
            }
        } else {
            if (dragLayout.getVisibility() != View.VISIBLE) {
                dragLayout.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
            }
            updatePlayerUi();
        }
    }

    /**
     * Redraws the player from the shared PlayQueue values. Times are converted from ms to seconds
     * for formatTime. The buffered mark is the duration scaled by the buffer percent: 200000 ms at
     * 40 percent gives 80000. With no valid index the panel is hidden. updateNowPlayingInfo runs
     * in both cases.
     */
    private void updatePlayerUi() {
        if (PlaybackControl.getCurrentIndex(this) < 0
                || PlayQueue.songs == null
                || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(this)) {

            if (dragLayout.getVisibility() != View.GONE) {
                dragLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        } else {
            musicPlayer.refresh();
            musicPlayer.setPlay(PlaybackControl.isPlaying(this));
            seekBar.setMax(PlayQueue.duration);
            seekBar.setProgress(PlayQueue.currentPosition);
            seekBar.setSecondaryProgress(PlayQueue.duration * PlayQueue.bufferPercent / 100);

            currentTimeView.setText("" + AppUtils.formatTime(PlayQueue.currentPosition / 1000));
            maxTimeView.setText("" + AppUtils.formatTime(PlayQueue.duration / 1000));
            if (PlaybackControl.isPlaying(this)) {
                // The play-pause view is switched only on a mismatch, which avoids re-triggering
                // its animation on every broadcast.
                if (playPauseView.isPlaying() != true) {
                    playPauseView.showPlaying();
                }
            } else {
                if (playPauseView.isPlaying() == true) {
                    playPauseView.showPaused();
                }
            }

            if (dragLayout.getVisibility() != View.VISIBLE) {
                dragLayout.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
        updateNowPlayingInfo();
    }

    /**
     * Called from onResume. When the service is not running, it is started with NEW set to false
     * and the panel is hidden in the paused state until a broadcast shows it again. When the
     * service is running, the panel is shown collapsed with the current entry only if the stored
     * index is inside the queue.
     */
    private void restorePlayerState() {
        if (AppUtils.isServiceRunning(this, MediaPlayService.class.getName()) == false) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("NEW", false);
            serviceIntent.putExtras(bundle);
            startService(serviceIntent);

            dragLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

            musicPlayer.setPlay(false);
        } else {
            if (PlaybackControl.getCurrentIndex(context) < 0
                    || PlayQueue.songs == null
                    || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                dragLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                musicPlayer.setSong(PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)));
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                updatePlayerUi();
            }
        }
    }

    /**
     * Flags playback on without a restart, so the service continues from its current position.
     */
    public void resumePlayback() {
        PlayQueue.setPlaying(context, true);
        scheduleRefresh();

        playPauseView.showPlaying();
    }

    /**
     * Both previous buttons step back and wrap from 0 to the last entry; both next buttons step
     * forward and wrap from the last entry to 0. In a queue of 5, previous from 0 gives 4 and next
     * from 4 gives 0. Shuffle replaces either step with AppUtils.getShuffleIndex. The new index is
     * stored, playback is flagged off, and the song plays after the 200 ms debounce. With an empty
     * queue, previous stores -1 and next stores 0, and playCurrentSong then hides the panel.
     */
    public void onClick(View view) {
        int current = PlaybackControl.getCurrentIndex(context);
        int size = PlayQueue.songs.size();
        switch (view.getId()) {
            case R.id.myImageButtonPrevSmall:
            case R.id.myImageButtonPrev:
                if (PlaybackControl.isShuffle(context) == true) {
                    // getShuffleIndex picks the new index for both directions.
                    current = AppUtils.getShuffleIndex(current, size);
                } else {
                    if (current > 0) {
                        --current;
                    } else {
                        current = PlayQueue.songs.size() - 1;
                    }
                }

                PlaybackControl.setCurrentIndex(context, current);
                PlayQueue.setPlaying(context, false);
                refreshAdapters();
                scheduleUpdate();
                break;
            case R.id.myImageButtonNextSmall:
            case R.id.myImageButtonNext:
                if (PlaybackControl.isShuffle(context) == true) {
                    current = AppUtils.getShuffleIndex(current, size);
                } else {
                    if (current < PlayQueue.songs.size() - 1) {
                        ++current;
                    } else {
                        current = 0;
                    }
                }

                PlaybackControl.setCurrentIndex(context, current);
                PlayQueue.setPlaying(context, false);
                refreshAdapters();
                scheduleUpdate();
                break;
        }
    }

    /**
     * Each call pushes the refresh back by another 500 ms from now.
     */
    public void scheduleRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three receivers registered in onCreate are released here.
        unregisterReceiver(visibilityReceiver);
        unregisterReceiver(uiReceiver);
        unregisterReceiver(bufferReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player view is active only while the screen is resumed and the panel is collapsed.
        musicPlayer.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        musicPlayer.setActive(true);
        // Resyncs with the service, which may have changed track or stopped while the screen was
        // paused.
        restorePlayerState();
        scheduleRefresh();
    }

    /**
     * Does nothing before initViews has built songAdapter. The pager is refilled from the queue
     * and re-centred on the stored index. getItemPosition returns POSITION_NONE, so every page is
     * rebuilt and the second setCurrentItem re-centres after that rebuild. Exceptions from a bad
     * index are swallowed.
     */
    protected void refreshAdapters() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
            try {
                if (PlayQueue.songs.size() > 0) {
                    // Moved first while the pager still has that page: a shorter queue would
                    // otherwise clamp the pager to its last page, which onPageSelected takes for
                    // a swipe.
                    if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                        viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
                    }
                    coverAdapter.replaceSongs(PlayQueue.songs);
                }
                if (coverAdapter.getCount() > PlaybackControl.getCurrentIndex(context)) {
                    viewPager.setCurrentItem(PlaybackControl.getCurrentIndex(context));
                }
            } catch (Exception e) {
            }
        }
    }

    private void initRecyclerView() {
        songList = findViewById(R.id.my_recycler_view);
        // Fixed size is declared to the RecyclerView, so its size does not change when rows
        // change.
        songList.setHasFixedSize(true);
        songList.setLayoutManager(new LinearLayoutManager(context));
        songList.setItemAnimator(new DefaultItemAnimator());

        songList.setAdapter(songAdapter);
        updateSongListVisibility();
    }

    /**
     * Empty here so that a subclass can override it; called first on every panel state change,
     * before the built-in handling.
     */
    protected void onPanelStateChanged(SlidingUpPanelLayout.PanelState panelState) {
    }

    /**
     * Empty here so that a subclass can override it; called after favourite or history changes.
     */
    protected void onFavouritesOrHistoryChanged() {
    }

    /**
     * Empty here so that a subclass can override it; called after removeFromPlaylist.
     */
    protected void onPlaylistSongRemoved() {
    }

    /**
     * The menu's items are handled by SongMenuClickListener, and its song actions target the
     * current queue entry.
     */
    public void showDetailActionPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.getMenuInflater().inflate(R.menu.menu_song_detail, popup.getMenu());
        popup.setOnMenuItemClickListener(new SongMenuClickListener());
        popup.show();
    }

    public void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Reads the current queue entry before dispatching on the item. The playlist, ringtone maker
     * and set ringtone items act on that entry; the sleep timer, settings and feedback items
     * ignore it. Handled items return true and unknown ones return false.
     */
    class SongMenuClickListener implements PopupMenu.OnMenuItemClickListener {
        public SongMenuClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            TrackDetails selected = PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context));
            switch (item.getItemId()) {
                case R.id.action_sleep_time:
                    sleepTimerDialog.refreshTimeFields();
                    sleepTimerDialog.show();
                    return true;
                case R.id.action_setting:
                    openSettings();
                    return true;
                case R.id.action_feedback:
                    openFeedback();
                    return true;
                case R.id.action_song_add_to_playlist:
                    if (selected != null) {
                        showAddToPlaylist(selected);
                    }
                    return true;
                case R.id.action_song_ringtone_maker:
                    if (selected != null) {
                        PlayQueue.openRingtoneMaker(context, ringtoneEnabled, selected);
                    }
                    return true;
                case R.id.action_song_set_ringtone:
                    if (selected != null) {
                        setAsRingtone(selected);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Supplies one cover page per queue entry from its own copy of the list. Returning
     * POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
     * replaced songs always show. Pages are registered with JazzyViewPager so its transitions can
     * find them, and isViewFromObject looks through the OutlineContainer the pager may wrap a page
     * in.
     */
    public class CoverFlowAdapter extends PagerAdapter {

        private LayoutInflater inflater = null;
        private List<TrackDetails> songs;
        private ImageView coverView;
        private TextView pageText;

        public CoverFlowAdapter(List<TrackDetails> songs) {
            this.songs = songs;
        }

        /**
         * The list is cleared first, then refilled and the pager notified. This is a copy, so
         * edits made to the queue afterwards are not shown until the next call.
         */
        public void replaceSongs(List<TrackDetails> songs) {
            this.songs.clear();
            this.songs.addAll(songs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // coverView and pageText are overwritten on every call and refer to the most recently
            // created page only.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.viewpage_cover_flow, container, false);
            coverView = layout.findViewById(R.id.myImageViewCover);
            pageText = layout.findViewById(R.id.myTextViewPage);
            // The label is one-based: the third page of ten reads 3/10.
            pageText.setText((position + 1) + "/" + songs.size());

            // A non-empty getLyrics value is loaded as a local file path; otherwise the default
            // album drawable is used. The default song drawable is both the placeholder and the
            // error image.
            if (songs.get(position).getLyrics() != null && !songs.get(position).getLyrics().equals("")) {
                Picasso.with(context).load(Uri.parse("file://" + songs.get(position).getLyrics())).error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(coverView);
            } else {
                Picasso.with(context).load(R.drawable.ic_default_albulm).error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(coverView);
            }
            container.addView(layout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // Registering the page under its position is what lets destroyItem find and remove it
            // later.
            viewPager.setObjectForPosition(layout, position);
            return layout;
        }

        @Override
        public int getCount() {
            return songs != null ? songs.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // JazzyViewPager may wrap a page in an OutlineContainer, so the page is its first
            // child rather than the view itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }

    /**
     * A raw AsyncTask: the dialog appears before the work, AppUtils.applyRingtone runs in the
     * background, and a toast reports the Boolean result after the dialog is dismissed.
     */
    class SetRingtoneTask extends AsyncTask {
        String path;

        public SetRingtoneTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // setAsRingtone passes a Void[] as the varargs array, so this cast matches what
            // execute receives.
            return setRingtone((Void[]) params);
        }

        protected Boolean setRingtone(Void... params) {
            return AppUtils.applyRingtone(context, path);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRingtoneResult((Boolean) result);
        }

        protected void onRingtoneResult(Boolean result) {
            // The dialog is dismissed before the toast, on both the success and the failure path.
            progressDialog.dismiss();
            if (result) {
                ToastHelper.getInstance(context).show(getString(R.string.success_set_ringtone));
            } else {
                ToastHelper.getInstance(context).show(getString(R.string.fail_set_ringtone));
            }
        }
    }
}

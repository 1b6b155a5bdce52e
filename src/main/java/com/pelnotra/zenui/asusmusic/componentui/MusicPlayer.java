package com.pelnotra.zenui.asusmusic.componentui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnToggleListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.squareup.picasso.Picasso;

/**
 * Header of the now-playing panel. MODE_CONTROL (panel collapsed) is the mini player: cover,
 * title, artist, prev / play-pause / next and the playback progress. MODE_INFOR (panel expanded)
 * shows the close button and the now-playing list toggle instead.
 */
public class MusicPlayer extends FrameLayout {

    public enum PlayerMode {
        MODE_CONTROL, MODE_INFOR
    }

    private View controlLayout;
    private View contentLayout;
    private View infoLayout;
    private ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private ProgressBar progressBar;
    private PlayPauseView playPauseView;
    private ImageButton closeButton;
    private ImageButton nowPlayingButton;
    private boolean active = true;
    private boolean nowPlaying = false;
    private OnToggleListener playToggleListener;
    private OnToggleListener nowPlayingToggleListener;

    public MusicPlayer(Context context) {
        this(context, null);
    }

    public MusicPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_music_player, this, true);
        controlLayout = findViewById(R.id.myPlayerControlLayout);
        contentLayout = findViewById(R.id.myPlayerContentLayout);
        infoLayout = findViewById(R.id.myPlayerInfoLayout);
        coverView = findViewById(R.id.myPlayerCover);
        titleView = findViewById(R.id.myPlayerTitle);
        artistView = findViewById(R.id.myPlayerArtist);
        progressBar = findViewById(R.id.myPlayerProgress);
        playPauseView = findViewById(R.id.myPlayerPlayPause);
        closeButton = findViewById(R.id.myPlayerClose);
        nowPlayingButton = findViewById(R.id.myPlayerNowPlaying);

        // The mini play/pause flips its own state first, then reports the new one.
        playPauseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseView.isPlaying()) {
                    playPauseView.showPaused();
                } else {
                    playPauseView.showPlaying();
                }
                if (playToggleListener != null) {
                    playToggleListener.onToggle(playPauseView.isPlaying());
                }
            }
        });

        nowPlayingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNowPlaying(!nowPlaying);
                if (nowPlayingToggleListener != null) {
                    nowPlayingToggleListener.onToggle(nowPlaying);
                }
            }
        });

        setNowPlaying(false);
        setState(PlayerMode.MODE_CONTROL);
    }

    /**
     * MODE_CONTROL shows the mini player row, MODE_INFOR the close / now-playing row.
     */
    public void setState(PlayerMode mode) {
        if (mode == PlayerMode.MODE_CONTROL) {
            controlLayout.setVisibility(VISIBLE);
            infoLayout.setVisibility(GONE);
        } else {
            controlLayout.setVisibility(GONE);
            infoLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Active while the mini player is on screen: the title runs its marquee and refresh updates
     * the progress. Becoming active catches the progress up at once.
     */
    public void setActive(boolean active) {
        this.active = active;
        titleView.setSelected(active);
        if (active) {
            refresh();
        }
    }

    /**
     * Shows whether the now-playing list is open, without telling the listener.
     */
    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
        if (nowPlaying) {
            nowPlayingButton.setImageResource(R.drawable.ic_now_playing_list_active);
        } else {
            nowPlayingButton.setImageResource(R.drawable.ic_now_playing_list);
        }
    }

    /**
     * getArtist() holds the title and getAlbum() the artist; getLyrics() is the cover file path,
     * the default album image when empty.
     */
    public void setSong(TrackDetails song) {
        titleView.setText(song.getArtist());
        artistView.setText(song.getAlbum());
        if (song.getLyrics() != null && !song.getLyrics().equals("")) {
            Picasso.with(getContext()).load(Uri.parse("file://" + song.getLyrics())).error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(coverView);
        } else {
            Picasso.with(getContext()).load(R.drawable.ic_default_albulm).error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(coverView);
        }
    }

    /**
     * Copies the playback position, duration and buffered part (all in ms) from PlayQueue to the
     * progress bar; skipped while not active.
     */
    public void refresh() {
        if (active) {
            progressBar.setMax(PlayQueue.duration);
            progressBar.setProgress(PlayQueue.currentPosition);
            progressBar.setSecondaryProgress(PlayQueue.duration * PlayQueue.bufferPercent / 100);
        }
    }

    /**
     * Shows the play state on the mini play/pause without telling the listener.
     */
    public void setPlay(boolean playing) {
        if (playing) {
            playPauseView.showPlaying();
        } else {
            playPauseView.showPaused();
        }
    }

    /**
     * Told with the new state when the mini play/pause is tapped: true to play, false to pause.
     */
    public void setOncheckChangListener(OnToggleListener listener) {
        this.playToggleListener = listener;
    }

    /**
     * A tap on the header rows (not on their buttons) goes to this listener.
     */
    public void setPanelOnclickListener(OnClickListener listener) {
        contentLayout.setOnClickListener(listener);
        infoLayout.setOnClickListener(listener);
    }

    /**
     * Told with the new state when the now-playing list toggle is tapped.
     */
    public void setFunctinOncheck(OnToggleListener listener) {
        this.nowPlayingToggleListener = listener;
    }

    public void setOnClickListenerClose(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}

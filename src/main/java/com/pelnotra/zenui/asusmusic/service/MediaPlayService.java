/*
 * Plays the songs in the shared PlayQueue.songs list through a single MediaPlayer owned by a
 * started service, with the current index and the playing flag kept through PlaybackControl.
 * onStartCommand registers broadcast receivers for previous, next, play, pause, delete and seek,
 * plus a headset receiver and a call-state listener. The previous and next receivers move the
 * index and schedule playCurrentSong through a 500 ms delayed runnable. playCurrentSong records
 * the song in the SongDao history and hands its address to playUrl, which prepares the player
 * asynchronously; onPrepared starts it and onCompletion chooses what follows from the repeat and
 * shuffle settings. While playing, a one-second runnable copies position and duration into
 * PlayQueue, and the notification, the lock-screen RemoteControlClient and a downloaded cover
 * bitmap are refreshed as the state changes.
 */
package com.pelnotra.zenui.asusmusic.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.config.AppConfig;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.reciever.NotificationBroadcast;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mansuite.ads.util.NetworkUtils;

/**
 * The service is itself the listener for every MediaPlayer callback (initPlayer registers it for
 * prepared, error, completion, info, buffering and seek events). It is also the audio-focus
 * listener passed when remote metadata is pushed.
 */
public class MediaPlayService extends Service implements OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener {
    // true only when prepare async is done
    public static boolean prepared = false;

    /**
     * Static and set once in onCreate from MusicLoader. When false, no RemoteControlClient is ever
     * created, and every remote-control call in this class is skipped.
     */
    private static boolean remoteControlEnabled = false;

    /**
     * Built by initPlayer in onCreate and reused for every track through reset. onDestroy releases
     * it and sets it to null; resume, pause, updateProgress, onCompletion and playReceiver stop
     * the service when they find it null.
     */
    private MediaPlayer player;
    AudioManager audioManager;
    SongDao songStore;
    PlaylistDao database;
    /**
     * Cover passed to every notification refresh. CoverDownloadTask sets it when a download
     * finishes. playUrl clears it right after its own notification refresh, so later refreshes
     * pass null until the next download completes.
     */
    private Bitmap albumArt;
    /**
     * The queue entry playCurrentSong loaded last, so a play request for it resumes the player.
     */
    private TrackDetails loadedSong;

    /**
     * Period of progressRunnable: while the player is playing, its position reaches PlayQueue
     * about once a second.
     */
    private final int progressIntervalMs = 1000;

    /**
     * Created when the service object is constructed, so progressRunnable runs on the main
     * thread's looper, the same thread as the receivers.
     */
    private final Handler progressHandler = new Handler();
    private NotificationManager notificationManager;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;

    /**
     * Set only when a ringing or off-hook call pauses active playback. The return to idle then
     * resumes only playback that a call interrupted, not playback the user had paused.
     */
    private boolean pausedByCall = false;

    /**
     * 1 stands for plugged and 0 for unplugged, matching the headset broadcast's state extra. It
     * starts at 1, and only headsetReceiver writes it; that receiver acts only when the value is
     * 0.
     */
    private int headsetState = 1;

    /**
     * Lock-screen and media-button client. registerRemoteControl creates it at most once, and
     * onDestroy unregisters it from AudioManager.
     */
    private RemoteControlClient remoteClient;

    /**
     * Opened fresh by each updateRemoteMetadata call. metadataRunnable fills in the text fields,
     * and the Glide callbacks add the artwork and call apply.
     */
    RemoteControlClient.MetadataEditor metadataEditor;

    private ComponentName mediaButtonReceiver;

    @Override
    public void onCreate() {
        // The services, the DAO singletons and the player are all set up here, before any start
        // command arrives. onStartCommand calls player.reset without a null check, so the player
        // must already exist.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        songStore = SongDao.getInstance(this);
        database = PlaylistDao.getInstance(this);
        initPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Read once per service instance, before onStartCommand decides whether to register the
        // remote control client.
        remoteControlEnabled = MusicLoader.isRemoteControlSupported();
        super.onCreate();
    }

    /**
     * Screen density factor used by CoverDownloadTask to size the cover at 100 dp. With a density
     * of 2.0, the cover becomes 200 by 200 pixels.
     */
    private static float getDensity(Context c) {
        return c.getResources().getDisplayMetrics().density;
    }

    /**
     * The service is started, not bound: binding returns null, so clients drive it only through
     * start intents and the broadcasts registered in onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the most recent cover download. Each playUrl for a song with a non-empty getLyrics()
     * value replaces the reference. Earlier tasks still run to completion, and each one writes
     * albumArt when it finishes.
     */
    CoverDownloadTask coverTask;


    /**
     * Reposts itself after every run, so the chain continues until removeCallbacks is called.
     * scheduleProgressUpdate removes any pending run before posting, which keeps only one chain
     * alive.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, progressIntervalMs);
        }
    };

    /**
     * Steps back one entry, wrapping from index 0 to the last entry, or takes a shuffle index when
     * shuffle is on. For example, with 5 songs at index 0, the new index is 4. The load itself is
     * deferred through reloadRunnable, so the index change is visible before the player changes.
     */
    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pos = PlaybackControl.getCurrentIndex(context);

            // An index at or past the end, including any index when the queue is null or empty,
            // stops the service instead of moving.
            if (PlayQueue.songs == null || PlayQueue.songs.size() <= pos) {
                stopPlayback();
            } else if (PlaybackControl.isShuffle(context)) {
                // AppUtils.getShuffleIndex receives the current index and the queue size, and its
                // result becomes the new current index.
                PlaybackControl.setCurrentIndex(
                        context,
                        AppUtils.getShuffleIndex(pos,
                                PlayQueue.songs.size()));

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));

                // Removing the pending reload before posting means that several presses within 500
                // ms load only the index chosen last.
                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            } else if (pos > 0) {
                PlaybackControl.setCurrentIndex(context, pos - 1);

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));

                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            } else {
                PlaybackControl.setCurrentIndex(context, PlayQueue.songs.size() - 1);

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));

                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            }
        }

    };

    /**
     * Moves forward one entry, wrapping from the last entry to index 0, or takes a shuffle index
     * when shuffle is on. For example, with 5 songs at index 4, the new index is 0. Unlike the
     * previous receiver, an out-of-range index also cancels the notification before the service
     * stops.
     */
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int pos = PlaybackControl.getCurrentIndex(context);
            if (PlayQueue.songs == null || PlayQueue.songs.size() <= pos) {
                cancelNotification();
                stopPlayback();
            } else if (PlaybackControl.isShuffle(context)) {
                PlaybackControl.setCurrentIndex(
                        context,
                        AppUtils.getShuffleIndex(pos,
                                PlayQueue.songs.size()));

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));


                // The optional removal runs after the index has already moved. Missing extras read
                // as false and 0, so nothing is removed unless DELETE is present and true and POS
                // lies inside the queue. When POS is below the new current index, the current
                // index is set to POS.
                Bundle b = intent.getExtras();
                if (b != null) {
                    boolean isRemove = b.getBoolean("DELETE");
                    int removeIndex = b.getInt("POS");
                    if (isRemove && removeIndex >= 0 && removeIndex < PlayQueue.songs.size()) {
                        PlayQueue.songs.remove(removeIndex);
                        if (removeIndex < PlaybackControl.getCurrentIndex(context))
                            PlaybackControl.setCurrentIndex(context, removeIndex);
                    }
                }

                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            } else if (pos < PlayQueue.songs.size() - 1) {
                PlaybackControl.setCurrentIndex(context, pos + 1);

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));

                Bundle b = intent.getExtras();
                if (b != null) {
                    boolean isRemove = b.getBoolean("DELETE");
                    int removeIndex = b.getInt("POS");
                    if (isRemove && removeIndex >= 0 && removeIndex < PlayQueue.songs.size()) {
                        PlayQueue.songs.remove(removeIndex);
                        if (removeIndex < PlaybackControl.getCurrentIndex(context))
                            PlaybackControl.setCurrentIndex(context, removeIndex);
                    }
                }

                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            } else {
                PlaybackControl.setCurrentIndex(context, 0);

                // Cancel and reset any progress/playback-info
                PlayQueue.currentPosition = 0;
                PlayQueue.duration = 0;
                PlayQueue.bufferPercent = 0;
                PlayQueue.showStatus(MediaPlayService.this, true, getString(R.string.loading));

                Bundle b = intent.getExtras();
                if (b != null) {
                    boolean isRemove = b.getBoolean("DELETE");
                    int removeIndex = b.getInt("POS");
                    if (isRemove && removeIndex >= 0 && removeIndex < PlayQueue.songs.size()) {
                        PlayQueue.songs.remove(removeIndex);
                        if (removeIndex < PlaybackControl.getCurrentIndex(context))
                            PlaybackControl.setCurrentIndex(context, removeIndex);
                    }
                }

                reloadHandler.removeCallbacks(reloadRunnable);
                reloadHandler.postDelayed(reloadRunnable, 500);
            }
        }

    };


    /**
     * Debounce for previous and next: both post reloadRunnable 500 ms ahead after removing any
     * pending run.
     */
    Handler reloadHandler = new Handler();
    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Loads whatever index is current when it fires, not the index at the time it was
            // posted.
            playCurrentSong();
            reloadHandler.removeCallbacks(this);
        }
    };

    /**
     * Clears the playing flag and the progress values, then stops the service. The service's
     * onDestroy releases the player and removes the receivers.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            PlaybackControl.setPlaying(context, false);

            PlayQueue.currentPosition = 0;
            PlayQueue.duration = 0;
            PlayQueue.bufferPercent = 0;


            stopPlayback();
        }
    };

    /**
     * Starts or continues the entry at the current index. An index outside the queue, or a player
     * that is already null, stops the service instead.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This starts the current track

            if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context) || PlaybackControl.getCurrentIndex(context) < 0) {
                stopPlayback();
                return;
            }

            PlaybackControl.setPlaying(context, true);

            if (player == null) {
                // It seems player was killed while service was still running, so stop everything
                stopPlayback();
                return;
            }

            // The entry loaded and prepared goes on where it is; another entry is loaded.
            if (PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)) == loadedSong && prepared) {
                PlayQueue.setPlayState(context, 1);
                resume();
            } else {
                playCurrentSong();
            }

            // Both branches end by restarting the progress chain, refreshing the notification with
            // the current cover and hiding the status text.
            scheduleProgressUpdate();
            PlayQueue.updateNotification(MediaPlayService.this, albumArt);
            PlayQueue.showStatus(context, false, null);
        }
    };

    /**
     * An intent with ALARM true clears the stored sleep start time and minutes to -1 first.
     * Playback then pauses only if isSleepTimerOn reports true after that reset. Without ALARM,
     * the pause is unconditional.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Free resources only when queue is empty
            if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                cancelNotification();
                PlaybackControl.setPlaying(context, false);
                stopPlayback();
                return;
            }

            boolean isAlarm = false;

            Bundle b = intent.getExtras();
            if (b != null) {
                isAlarm = b.getBoolean("ALARM");
                if (isAlarm) {
                    PlaybackControl.setSleepStartTime(context, -1);
                    PlaybackControl.setSleepMinutes(context, -1);
                }
            }

            if (isAlarm) {
                if (PlaybackControl.isSleepTimerOn(context)) {
                    PlaybackControl.setPlaying(context, false);
                    pause();
                    PlayQueue.showStatus(context, false, null);
                }
            } else {
                PlaybackControl.setPlaying(context, false);
                pause();
                PlayQueue.showStatus(context, false, null);
            }
        }
    };

    /**
     * Registered in onStartCommand for the seek-bar action; all the work happens in onSeekRequest.
     */
    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSeekRequest(intent);
        }
    };

    /**
     * Loads the entry at the current index: it records the entry as loadedSong, updates the stored
     * history, and passes the entry's getGenre() value to playUrl as the media address. An index
     * outside the queue, a null entry or an empty address stops the service. Entries with
     * getHidden() true are played without a network check; all others need a network connection,
     * and without one the service stops with a toast.
     */
    public void playCurrentSong() {
        int pos = PlaybackControl.getCurrentIndex(this);
        if (PlayQueue.songs == null || pos < 0
                || pos >= PlayQueue.songs.size())
            stopPlayback();
        else {
            TrackDetails song = PlayQueue.songs.get(pos);
            loadedSong = song;
            if (song != null && !song.getGenre().equals("")) {
                // The song about to be saved gets rank 1; a history tail that is kept below is
                // lowered to rank 0.
                song.setRank(1);
                // The same getGenre() value serves as the lookup key for stored songs and as the
                // address that is played.
                TrackDetails existed = songStore.findSongByPath(song.getGenre());
                if (existed != null) {
                    // The stored entry's getSampleRate() value is incremented onto the queued song
                    // and saved, e.g. a stored 3 becomes 4; its favourite mark is kept.
                    int count = existed.getSampleRate() + 1;
                    song.setSampleRate(count);
                    song.setFavorite(existed.getFavorite());
                    songStore.saveSong(song);
                } else {
                    List<TrackDetails> history = songStore.getHistorySongs();
                    // When history is at its limit, the last history entry is deleted only if no
                    // playlist holds it (looked up by getDuration()) and it is not a favourite.
                    // Otherwise its rank is set to 0. Either way the new song is saved.
                    if (history != null && history.size() >= PlaybackControl.getQuantity(this)) {
                        // With a limit of 50 from getQuantity and 50 stored entries, the entry at
                        // index 49 is the one checked. Its getDuration() value is what
                        // countPlaylistsWithSong looks up.
                        if (database.countPlaylistsWithSong(history.get(history.size() - 1).getDuration()) == 0
                                && history.get(history.size() - 1).getFavorite() == false) {
                            songStore.deleteSongByPath(history.get(history.size() - 1).getGenre());
                            songStore.saveSong(song);
                        } else {
                            history.get(history.size() - 1).setRank(0);
                            songStore.saveSong(history.get(history.size() - 1));
                            songStore.saveSong(song);
                        }
                    } else {
                        songStore.saveSong(song);
                    }
                }

                // Hidden entries keep spaces in their address and skip the network check, so they
                // are played whether or not a connection exists.
                if (song.getHidden()) {
                    PlayQueue.setPlayState(this, 1);
                    playUrl(song.getGenre());
                    PlayQueue.showStatus(this, true, getString(R.string.empty_lyric));
                }else{
                    // Before parsing, each space is replaced by %20, so an address containing "a
                    // b" is played as "a%20b"; other characters pass through unchanged.
                    if (NetworkUtils.getInstance(this).isNetworkAvailable() == true) {
                        PlayQueue.setPlayState(this, 0);
                        playUrl(song.getGenre().replaceAll(" ", "%20"));
                        // getUrl() decides which status text is shown, and when it is non-empty it
                        // is handed to loadLyric.
                        if (song.getUrl() != null && !song.getUrl().equals("")) {
                            PlayQueue.showStatus(this, true, getString(R.string.loading));
                            loadLyric(song.getUrl());
                        } else {
                            PlayQueue.showStatus(this, true, getString(R.string.empty_lyric));
                        }
                    } else {
                        PlayQueue.setPlayState(this, 2);
                        ToastHelper.getInstance(this).show(getString(R.string.network_not_available));
                        PlaybackControl.setPlaying(this, false);
                        PlayQueue.showStatus(this, true, getString(R.string.empty_lyric));
                        stopPlayback();
                    }
                }
            } else {
                stopPlayback();
            }
        }
    }

    private void loadLyric(String url) {

    }

    /**
     * Stops the whole service, not only the player. stopService leads to onDestroy, which releases
     * the player, unregisters the receivers and removes the notification. Progress is sent once
     * beforehand, and the progress chain is removed, so listeners receive the final values. The
     * remote client is marked stopped when one exists.
     */
    private void stopPlayback() {
        PlaybackControl.setPlaying(this, false);
        PlayQueue.sendProgress(this);
        progressHandler.removeCallbacks(progressRunnable);
        stopService(new Intent(this, MediaPlayService.class));
        if (remoteControlEnabled && remoteClient != null) {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    /**
     * Resets the player and starts asynchronous preparation; playback itself begins in onPrepared.
     * PlayQueue.duration is zeroed first so that progress readers do not show the previous track's
     * length. When the current entry has a non-empty getLyrics() value, a CoverDownloadTask
     * fetches a cover from it. Setup failures clear the playing flag, stop the progress chain and
     * show a toast, but they leave the service running.
     */
    private void playUrl(String url) {
        PlayQueue.duration = 0;
        PlaybackControl.setPlaying(this, true);
        player.stop();
        // reset returns the player to its idle state from any state, and setDataSource requires
        // the idle state.
        player.reset();
        try {
            // AppConfig.headers are sent along with the request when the address is a network one.
            player.setDataSource(this, Uri.parse(url), AppConfig.headers);
            player.prepareAsync();
            player.setOnPreparedListener(this);
            // Until onPrepared sets this back to true, playReceiver and resume treat the track as
            // not loaded and call playCurrentSong again.
            prepared = false;

            PlayQueue.updateNotification(this, albumArt);
            albumArt = null;

            // The entry is read at the current index again rather than passed in. Its getLyrics()
            // value is the image address that CoverDownloadTask downloads.
            if ((PlayQueue.songs.get(PlaybackControl.getCurrentIndex(this))).getLyrics() != null && !(PlayQueue.songs.get(PlaybackControl.getCurrentIndex(this))).getLyrics().equals("")) {
                coverTask = new CoverDownloadTask(this);
                coverTask.execute();
            }
        } catch (IllegalArgumentException ex) {
            // An address that fails to parse leaves the play state as it was; the two failures
            // below set the play state to 1.
            PlaybackControl.setPlaying(this, false);
            PlayQueue.sendProgress(this);
            progressHandler.removeCallbacks(progressRunnable);
            ToastHelper.getInstance(this).show(getString(R.string.could_not_bePlayed));
        } catch (IllegalStateException ex) {
            PlayQueue.setPlayState(this, 1);
            ToastHelper.getInstance(this).show(getString(R.string.could_not_bePlayed));
            PlaybackControl.setPlaying(this, false);
            PlayQueue.sendProgress(this);
            progressHandler.removeCallbacks(progressRunnable);
        } catch (IOException ex) {
            PlayQueue.setPlayState(this, 1);
            ToastHelper.getInstance(this).show(getString(R.string.could_not_bePlayed));
            PlaybackControl.setPlaying(this, false);
            PlayQueue.sendProgress(this);
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * This method is called when media ends playing
     **/
    @Override
    public void onCompletion(MediaPlayer player) {
        // A completion with both a position and a duration above zero counts as a finished track.
        // Progress is reset, PlayQueue.onTrackFinished receives the entry that ended, and playNext
        // chooses what follows. If either value is zero, for example when playUrl zeroed the
        // duration and no progress tick has run since, playback is only marked paused. onError
        // returns false, so MediaPlayer also calls this method after the errors it reports.
        if (this.player != null) {
            if (PlayQueue.songs != null && PlayQueue.songs.size() != 0) {
                if (PlayQueue.currentPosition > 0 && PlayQueue.duration > 0) {
                    PlayQueue.currentPosition = 0;
                    PlayQueue.duration = 0;
                    PlayQueue.bufferPercent = 0;
                    PlayQueue.onTrackFinished(this, PlayQueue.songs.get(PlaybackControl.getCurrentIndex(this)));
                    playNext();
                } else {
                    PlaybackControl.setPlaying(this, false);
                    PlayQueue.showStatus(this, false, null);

                    if (remoteControlEnabled && remoteClient != null) {
                        updateRemoteMetadata();
                        remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    }
                }
            } else {
                stopPlayback();
            }
        } else {
            stopPlayback();
        }
    }

    /***
     * Skip to next node in Queue, following the repeat and shuffle settings.
     */
    private void playNext() {
        // The checks run in this order. Repeat mode 2 replays the same track without reloading it.
        // Shuffle comes next, then the following index, and then repeat mode 1 wraps to index 0;
        // otherwise the queue ends paused. For example, with 5 songs at index 4 and shuffle off,
        // mode 1 goes to index 0, while any mode other than 1 or 2 ends playback.
        int repeatMode = PlaybackControl.getRepeatMode(this);
        boolean isShuffleEnabled = PlaybackControl.isShuffle(this);
        int pos = PlaybackControl.getCurrentIndex(this);
        int queueSize = PlayQueue.songs.size();

        if (repeatMode == 2) {
            // Repeat track
            player.seekTo(0);
            // Nothing restarts playback here directly. The seek completes with the player not
            // playing, and onSeekComplete then calls resume, which starts the player because
            // prepared is still true.
            PlayQueue.sendProgress(this);
            PlayQueue.showStatus(this, false, null);
        } else if (isShuffleEnabled) {
            // Play next random
            PlaybackControl.setCurrentIndex(
                    this,
                    AppUtils.getShuffleIndex(pos, queueSize));
            playCurrentSong();

            PlayQueue.sendProgress(this);
            PlayQueue.showStatus(this, false, null);
        } else if (pos < queueSize - 1) {
            // Play next song in queue
            PlaybackControl.setCurrentIndex(this, pos + 1);
            playCurrentSong();

            PlayQueue.sendProgress(this);
            PlayQueue.showStatus(this, false, null);
        } else if (repeatMode == 1) {
            // Repeat all is set repeat from the beginning
            PlaybackControl.setCurrentIndex(this, 0);
            playCurrentSong();

            PlayQueue.sendProgress(this);
            PlayQueue.showStatus(this, false, null);
        } else {
            // End of list. just pause, don't reset to beginning
            pause();
            PlaybackControl.setPlaying(this, false);

            // The index stays on the last entry, so a later play request targets that entry again.
            PlayQueue.notifyStopped(this);
            PlayQueue.sendProgress(this);
            PlayQueue.showStatus(this, false, null);
            PlayQueue.updateNotification(this, albumArt);

            if (remoteControlEnabled && remoteClient != null) {
                updateRemoteMetadata();
                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The two handled error codes are treated the same way. A toast is chosen by network
        // availability, prepared is cleared so the next play request reloads the track, playing is
        // turned off, and the UI and notification are told that playback stopped. Other codes are
        // ignored. Returning false in every case means MediaPlayer then calls onCompletion as
        // well.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                PlayQueue.setPlayState(this, 2);
                if (NetworkUtils.getInstance(this).isNetworkAvailable() == true)
                    ToastHelper.getInstance(this).show(getString(R.string.error_file));
                else
                    ToastHelper.getInstance(this).show(getString(R.string.network_not_available));
                prepared = false;
                PlaybackControl.setPlaying(this, false);
                PlayQueue.showStatus(this, false, null);
                PlayQueue.notifyStopped(this);
                PlayQueue.updateNotification(this, albumArt);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                PlayQueue.setPlayState(this, 2);
                if (NetworkUtils.getInstance(this).isNetworkAvailable() == true)
                    ToastHelper.getInstance(this).show(getString(R.string.error_file));
                else
                    ToastHelper.getInstance(this).show(getString(R.string.network_not_available));
                prepared = false;
                PlaybackControl.setPlaying(this, false);
                PlayQueue.showStatus(this, false, null);
                PlayQueue.notifyStopped(this);
                PlayQueue.updateNotification(this, albumArt);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The player is paused while it buffers and started again when buffering ends. Returning
        // true marks every info event as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Stop player until buffering ends
                if (player.isPlaying()) {
                    player.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Start resume
                player.start();
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;

            case MediaPlayer.MEDIA_INFO_UNKNOWN:
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
        }
        return true;
    }

    /**
     * Called when media is ready for playback
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        // Marks the track as loaded, which lets playReceiver and resume continue it without
        // reloading. The player starts at once; the remote control state and the notification are
        // updated afterwards.
        prepared = true;
        player = mp;
        player.start();

        if (remoteControlEnabled && remoteClient != null) {
            updateRemoteMetadata();
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        PlayQueue.setPlayState(this, 1);
        PlayQueue.updateNotification(this, albumArt);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start intent, so the receivers are registered again on each start; only
        // the phone listener explicitly replaces an earlier one. The player is reset and the
        // notification cancelled. A start with NEW true loads the current entry immediately;
        // otherwise the service waits for a play broadcast. START_STICKY asks the system to
        // recreate the service after it is killed, delivering a null intent, which the null check
        // covers.
        if (remoteControlEnabled) {
            registerRemoteControl();
        }

        boolean isNewSong = false;

        listenPhoneState();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerActionReceivers();
        registerReceiver(seekReceiver, new IntentFilter("com.pelnotra.zenui.asusmusic.service.BROADCAST_SEEKBAR"));

        player.reset();
        scheduleProgressUpdate();
        cancelNotification();

        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                isNewSong = b.getBoolean("NEW");
            }
        }

        if (isNewSong) {
            playCurrentSong();
        }

        return START_STICKY;
    }

    private void cancelNotification() {
        // Cancels the notification with this fixed id, then every other notification this app
        // posted, and leaves foreground state, removing that notification too.
        notificationManager.cancel(9911);
        notificationManager.cancelAll();
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        // Reverses onStartCommand. It releases the player and sets it to null, unregisters the
        // five action receivers, the seek and headset receivers and the phone listener, and
        // unregisters the remote client. unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered, so this code expects onStartCommand to have run at
        // least once.
        super.onDestroy();
        PlayQueue.setPlayState(this, 2);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        cancelNotification();

        unregisterActionReceivers();
        unregisterReceiver(seekReceiver);
        progressHandler.removeCallbacks(progressRunnable);

        unregisterReceiver(headsetReceiver);
        if (phoneListener != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        if (remoteClient != null && audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                audioManager.unregisterRemoteControlClient(remoteClient);
        }
    }

    private void listenPhoneState() {
        // Pauses on a ringing or off-hook call only when playback is actually active. On the
        // return to idle, it resumes only when pausedByCall shows that a call caused the pause.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener of an earlier start command is replaced, not added to.
        if (phoneListener != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (player != null && pausedByCall == true) {
                            pausedByCall = false;
                            PlaybackControl.setPlaying(MediaPlayService.this, true);
                            resume();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (PlaybackControl.isPlaying(MediaPlayService.this) == true && player != null && player.isPlaying()) {
                            pause();
                            PlaybackControl.setPlaying(MediaPlayService.this, false);
                            pausedByCall = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void resume() {
        // Continues a prepared track from its current position and restarts the progress chain and
        // the remote state. A track that is not prepared is loaded from the start through
        // playCurrentSong. The method does nothing while the player is already playing, and it
        // stops the service if the player is null.
        if (player != null) {
            if (!player.isPlaying()) {
                PlaybackControl.setPlaying(this, true);
                if (prepared) {
                    player.start();
                    scheduleProgressUpdate();
                    if (remoteControlEnabled && remoteClient != null) {
                        updateRemoteMetadata();
                        remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    }
                    PlayQueue.updateNotification(this, albumArt);
                } else {
                    playCurrentSong();
                }
            }
        } else {
            stopPlayback();
        }
    }

    private void initPlayer() {
        // The partial wake lock keeps the CPU running during playback with the screen off;
        // setWakeMode needs the WAKE_LOCK permission.
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void pause() {
        // Acts only while the player is playing. Besides pausing, it stops the progress chain, so
        // position updates cease until resume or a play request schedules them again.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();

                if (remoteControlEnabled && remoteClient != null) {
                    updateRemoteMetadata();
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }

                PlaybackControl.setPlaying(this, false);

                PlayQueue.updateNotification(this, albumArt);
                progressHandler.removeCallbacks(progressRunnable);
            }
        } else {
            stopPlayback();
        }
    }

    /**
     * Each action string maps to exactly one receiver, and unregisterActionReceivers must remove
     * the same five receivers.
     */
    private void registerActionReceivers() {
        this.registerReceiver(previousReceiver,
                new IntentFilter(
                        "com.pelnotra.zenui.asusmusic.service.NOTIFY_PREVIOUS"));

        this.registerReceiver(nextReceiver,
                new IntentFilter("com.pelnotra.zenui.asusmusic.service.NOTIFY_NEXT"));
        this.registerReceiver(playReceiver,
                new IntentFilter("com.pelnotra.zenui.asusmusic.service.NOTIFY_PLAY"));
        this.registerReceiver(deleteReceiver,
                new IntentFilter("com.pelnotra.zenui.asusmusic.service.NOTIFY_DELETE"));

        this.registerReceiver(pauseReceiver,
                new IntentFilter("com.pelnotra.zenui.asusmusic.service.NOTIFY_PAUSE"));
    }

    private void unregisterActionReceivers() {
        unregisterReceiver(previousReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(playReceiver);
        unregisterReceiver(nextReceiver);
        unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Percentage of buffered data
        PlayQueue.bufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // NOTE :: If player pauses when seek is fired, then we need to resume
        if (!mediaPlayer.isPlaying()) {
            // This call is also what restarts the track when repeat mode 2 seeks back to 0 after
            // completion.
            resume();
        }
    }

    /**
     * Seeks only while the player is playing, so a seek sent while paused is ignored. A missing
     * AUDIO_SEEK_POS extra reads as 0, the start of the track. The progress chain is held during
     * the seek and restarted one full interval later.
     */
    public void onSeekRequest(Intent intent) {
        int seekPosition = intent.getIntExtra("AUDIO_SEEK_POS", 0);
        if (player.isPlaying()) {
            progressHandler.removeCallbacks(progressRunnable);
            player.seekTo(seekPosition);
            scheduleProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {
        // Removing before posting keeps a single progress chain even when this is called
        // repeatedly, as onStartCommand, playReceiver and resume do.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, progressIntervalMs);
    }

    /**
     * Copies position and duration from the player into PlayQueue and broadcasts them. A
     * non-positive duration while playing, a null player, or any exception thrown by the player
     * stops the service. While the player is paused nothing is sent, but progressRunnable still
     * reposts after each run.
     */
    private void updateProgress() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    PlayQueue.currentPosition = player.getCurrentPosition();
                    PlayQueue.duration = player.getDuration();
                    if (PlayQueue.duration > 0) {
                        // Turns the playing flag back on if it was cleared while the player is in
                        // fact playing.
                        if (PlaybackControl.isPlaying(this) == false)
                            PlaybackControl.setPlaying(this, true);
                        PlayQueue.sendProgress(this);
                    } else {
                        stopPlayback();
                    }
                }
            } else {
                stopPlayback();
            }
        } catch (Exception ex) {
            stopPlayback();
        }
    }

    /**
     * plugged starts false, so an unplugged report received before any plugged report changes
     * nothing, and headsetState changes only on a real transition. The action runs whenever
     * headsetState is 0, so after an unplug, every further broadcast to this receiver pauses again
     * until a plugged report arrives. A missing state extra reads as 0.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        private boolean plugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (this.plugged && intent.getIntExtra("state", 0) == 0) {
                    this.plugged = false;
                    headsetState = 0;
                } else if (!this.plugged && intent.getIntExtra("state", 0) == 1) {
                    this.plugged = true;
                    headsetState = 1;
                }
            }
            switch (headsetState) {
                case 0:
                    handleHeadsetChange();
                    break;
            }
        }
    };

    private void handleHeadsetChange() {
        PlaybackControl.setPlaying(this, false);
        // The service stops when the queue is null or the index lies past its last entry. For
        // example, with 3 songs, index 3 gives 2 < 3 and stops the service, while index 2 only
        // pauses.
        boolean isStopPlayback = PlayQueue.songs == null
                || PlayQueue.songs.size() - 1 < PlaybackControl
                .getCurrentIndex(this);
        if (isStopPlayback) {
            stopPlayback();
        } else {
            pause();
            PlayQueue.showStatus(this, false, null);
            PlayQueue.notifyStopped(this);
        }
    }

    @SuppressLint("NewApi")
    private void registerRemoteControl() {
        // Builds the client only once. Media button events go to the NotificationBroadcast
        // component through a broadcast PendingIntent, and the client is registered with
        // AudioManager. The transport flags are set again on every call. Exceptions are ignored;
        // if construction fails, remoteClient stays null, and every use of it checks for null.
        mediaButtonReceiver = new ComponentName(getApplicationContext(), new NotificationBroadcast().getClassName());

        try {
            if (remoteClient == null) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

                // Add the external media buttons
                remoteClient = new RemoteControlClient(
                        mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteClient);
            }

            // Recheck the flags
            remoteClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP
            );
        } catch (Exception e) {
        }
    }

    /**
     * Debounces metadata pushes: each updateRemoteMetadata call opens a fresh editor and posts
     * metadataRunnable 500 ms ahead after removing any pending run, so a burst of state changes
     * writes metadata once.
     */
    Handler metadataHandler = new Handler();
    Runnable metadataRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads whichever entry is current when the runnable fires, 500 ms after the request,
            // not the entry that was current when it was posted.
            TrackDetails song = PlayQueue.songs.get(PlaybackControl.getCurrentIndex(MediaPlayService.this));
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getAlbum());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getArtist());

            if(song.getFileSize() != -1) {
                try{
                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri uri = ContentUris.withAppendedId(sArtworkUri, song.getFileSize());
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
                    if(pfd != null){
                        pfd.close();
                        Glide.with(getApplicationContext()).load(uri).asBitmap().override(100, 100).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if(resource != null && !resource.isRecycled()) {
                                    try {
                                        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, resource);
                                    } catch (RuntimeException e) {
                                    }
                                    metadataEditor.apply();
                                }
                            }
                        });
                    }else{
                        loadDefaultArt();
                    }
                }catch (Error | Exception error){
                    // Errors as well as exceptions fall back to the default art.
                    loadDefaultArt();
                }
            }else{
                loadDefaultArt();
            }

            // Audio focus is requested each time metadata is pushed, with this service as the
            // listener.
            audioManager.requestAudioFocus(MediaPlayService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            metadataHandler.removeCallbacks(this);
        }
    };

    @SuppressLint("NewApi")
    private void updateRemoteMetadata() {
        if (remoteClient != null) {
            // editMetadata(true) starts from empty metadata, so fields from the previous track do
            // not carry over. The editor is applied only inside the Glide callbacks, once a bitmap
            // arrives.
            metadataEditor = remoteClient.editMetadata(true);
            metadataHandler.removeCallbacks(metadataRunnable);
            metadataHandler.postDelayed(metadataRunnable, 500);
        }
    }

    private void loadDefaultArt() {
        // Loads the bundled drawable at 100 by 100 pixels and applies it, together with the text
        // that metadataRunnable already put into the editor.
        Glide.with(getApplicationContext()).load(R.drawable.ic_default_song).asBitmap().override(100, 100).into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(resource != null && !resource.isRecycled()) {
                            try {
                                metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, resource);
                            } catch (RuntimeException e) {
                            }
                            metadataEditor.apply();
                        }
                    }
                }
        );
    }

    /**
     * Downloads the image at the current entry's getLyrics() address on a background thread,
     * scales it to a 100 dp square, then stores it in albumArt on the main thread and refreshes
     * the notification. Any failure, including a missing body or an image that cannot be decoded,
     * makes the task return null, which clears albumArt. The current index is read when the
     * background work runs, so a track change before then fetches the new entry's cover.
     */
    private class CoverDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        Context context;

        public CoverDownloadTask(Context context) {
            this.context = context;
        }

        protected Bitmap decodeCover(Void... params) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Five-second connect and read limits bound how long a slow server can delay the
                // cover.
                okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
                okHttpClient.setReadTimeout(5, TimeUnit.SECONDS);

                String imgUrl = PlayQueue.songs.get(PlaybackControl.getCurrentIndex(context)).getLyrics();
                Request request = new Request.Builder().url(imgUrl).build();

                // execute() blocks until the response arrives, which is acceptable here because
                // doInBackground runs off the main thread.
                ResponseBody body = okHttpClient.newCall(request).execute().body();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(body.byteStream());
                } finally {
                    // The body is closed even when decoding throws.
                    body.close();
                }

                // The cast truncates: a density of 1.5 gives 150 pixels, and 2.625 gives 262.
                float dp100 = 100 * getDensity(context);

                return Bitmap.createScaledBitmap(bitmap, (int) dp100,
                        (int) dp100, true);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeCover(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onCoverLoaded(result);
        }

        protected void onCoverLoaded(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, the same thread as every other reader and writer of
            // albumArt.
            albumArt = result;
            PlayQueue.updateNotification(MediaPlayService.this, albumArt);
        }
    }
}

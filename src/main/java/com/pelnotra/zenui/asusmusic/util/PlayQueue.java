package com.pelnotra.zenui.asusmusic.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import org.json.JSONArray;

import java.io.File;
import java.util.List;

/**
 * The play queue and its progress, shared by the activities and MediaPlayService. The methods
 * talk to the service and the player screen through the broadcasts they listen for.
 */
public class PlayQueue {
    private static final String NOTIFY_PLAY = "com.pelnotra.zenui.asusmusic.service.NOTIFY_PLAY";
    private static final String NOTIFY_PAUSE = "com.pelnotra.zenui.asusmusic.service.NOTIFY_PAUSE";
    private static final String NOTIFY_NEXT = "com.pelnotra.zenui.asusmusic.service.NOTIFY_NEXT";
    private static final String NOTIFY_PREVIOUS = "com.pelnotra.zenui.asusmusic.service.NOTIFY_PREVIOUS";
    private static final String NOTIFY_DELETE = "com.pelnotra.zenui.asusmusic.service.NOTIFY_DELETE";
    private static final String BROADCAST_SEEKBAR = "com.pelnotra.zenui.asusmusic.service.BROADCAST_SEEKBAR";
    private static final String UPDATE_UI = "com.pelnotra.zenui.asusmusic.service.UPDATE_UI";
    private static final String BROADCAST_ACTION = "com.pelnotra.zenui.asusmusic.service.BROADCAST_ACTION";
    private static final String BROADCAST_BUFFER = "com.pelnotra.zenui.asusmusic.service.BROADCAST_BUFFER";

    private static final int NOTIFICATION_ID = 9911;
    private static final String CHANNEL_ID = "playback";

    /**
     * The queue; PlaybackControl's current index points into it.
     */
    public static List<TrackDetails> songs;
    /**
     * Playback position of the current song in ms.
     */
    public static int currentPosition;
    /**
     * Length of the current song in ms, 0 while unknown.
     */
    public static int duration;
    /**
     * Buffered part of the current song in percent.
     */
    public static int bufferPercent;

    private static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Asks the service to play the current song.
     */
    public static void play(Context context) {
        send(context, NOTIFY_PLAY);
    }

    public static void pause(Context context) {
        send(context, NOTIFY_PAUSE);
    }

    /**
     * Stores the playing flag and asks the service to play or pause accordingly.
     */
    public static void setPlaying(Context context, boolean playing) {
        PlaybackControl.setPlaying(context, playing);
        send(context, playing ? NOTIFY_PLAY : NOTIFY_PAUSE);
    }

    public static void playNext(Context context) {
        send(context, NOTIFY_NEXT);
    }

    public static void playPrevious(Context context) {
        send(context, NOTIFY_PREVIOUS);
    }

    /**
     * Stops playback and the service.
     */
    public static void stop(Context context) {
        send(context, NOTIFY_DELETE);
    }

    /**
     * Moves playback of the current song to the position in ms.
     */
    public static void seekTo(Context context, int millis) {
        Intent intent = new Intent(BROADCAST_SEEKBAR);
        intent.putExtra("AUDIO_SEEK_POS", millis);
        context.sendBroadcast(intent);
    }

    /**
     * Tells the player screen to show the current position, duration and playing state.
     */
    public static void sendProgress(Context context) {
        send(context, UPDATE_UI);
    }

    /**
     * Tells the player screen that playback has stopped.
     */
    public static void notifyStopped(Context context) {
        Intent intent = new Intent(UPDATE_UI);
        intent.putExtra("stopped", true);
        context.sendBroadcast(intent);
    }

    /**
     * Reports the loading state: 0 loading a stream, 1 prepared or local, 2 stopped.
     */
    public static void setPlayState(Context context, int state) {
        Intent intent = new Intent(BROADCAST_BUFFER);
        intent.putExtra("buffering", state);
        context.sendBroadcast(intent);
    }

    /**
     * Reports a status change to the player screen, with the status text to show or null.
     */
    public static void showStatus(Context context, boolean show, String text) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("show", show);
        intent.putExtra("text", text);
        context.sendBroadcast(intent);
    }

    private static PendingIntent actionIntent(Context context, int requestCode, String action) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the playback notification for the current song, with art or the default cover and
     * previous / play-pause / next / close actions. The service stays in the foreground while
     * playing. Nothing is posted without a current song.
     */
    public static void updateNotification(Service service, Bitmap art) {
        int index = PlaybackControl.getCurrentIndex(service);
        if (songs == null || index < 0 || index >= songs.size()) {
            return;
        }
        TrackDetails song = songs.get(index);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW));
        }

        if (art == null) {
            // The default cover is a drawable resource, drawn here at 100 dp.
            int size = (int) (100 * service.getResources().getDisplayMetrics().density);
            Drawable drawable = ContextCompat.getDrawable(service, R.drawable.ic_default_song);
            art = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(art));
        }

        boolean playing = PlaybackControl.isPlaying(service);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_default_song)
                .setLargeIcon(art)
                .setContentTitle(song.getArtist())
                .setContentText(song.getAlbum())
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(actionIntent(service, 4, NOTIFY_DELETE))
                .addAction(android.R.drawable.ic_media_previous, service.getString(R.string.notify_previous),
                        actionIntent(service, 0, NOTIFY_PREVIOUS));
        if (playing) {
            builder.addAction(android.R.drawable.ic_media_pause, service.getString(R.string.notify_pause),
                    actionIntent(service, 1, NOTIFY_PAUSE));
        } else {
            builder.addAction(android.R.drawable.ic_media_play, service.getString(R.string.notify_play),
                    actionIntent(service, 1, NOTIFY_PLAY));
        }
        builder.addAction(android.R.drawable.ic_media_next, service.getString(R.string.notify_next),
                actionIntent(service, 2, NOTIFY_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, service.getString(R.string.notify_close),
                        actionIntent(service, 3, NOTIFY_DELETE));

        if (playing) {
            service.startForeground(NOTIFICATION_ID, builder.build());
        } else {
            service.stopForeground(false);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Writes the queue entry back to its stored record.
     */
    public static void updateSong(Context context, TrackDetails song) {
        SongDao.getInstance(context).saveSong(song);
    }

    /**
     * Stores the file paths of the queue.
     */
    public static void save(Context context) {
        JSONArray paths = new JSONArray();
        for (TrackDetails song : songs) {
            paths.put(song.getGenre());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("queue", paths.toString()).apply();
    }

    /**
     * Records a play that ran to its end on the song's stored record: it is kept in the history
     * with the entry's play count.
     */
    public static void onTrackFinished(Context context, TrackDetails song) {
        SongDao songDao = SongDao.getInstance(context);
        TrackDetails stored = songDao.findSongByPath(song.getGenre());
        if (stored != null) {
            stored.setRank(1);
            stored.setSampleRate(song.getSampleRate());
            songDao.saveSong(stored);
        }
    }

    /**
     * Hands the song's file to an outside ringtone editor; through a chooser when the editor is
     * not enabled.
     */
    public static void openRingtoneMaker(Context context, boolean enabled, TrackDetails song) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(new File(song.getGenre())), "audio/*");
        if (enabled) {
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.notify_ringtone_editor)));
        }
    }
}

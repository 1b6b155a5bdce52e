/*
 * Exercises playback end to end: taps on song rows, the sliding panel's controls, notification
 * actions, media button and headset broadcasts, phone call state, the sleep timer alarm and the
 * history limit. Each test launches through start() and reads results from the MediaPlayer
 * captured in setUp, from PlaybackControl's stored state, from PlayQueue and from SongDao. Lists
 * are measured and laid out before rows are looked up, and AppStart.settle is given a time after
 * each action before the checks.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.componentui.PlayPauseView;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.host.AppStart;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback from the app's start: the song list (home page, type 2) shows Three, Two, One;
 * the real MediaPlayService plays through Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Paths by list row: row 0 Three, row 1 Two, row 2 One, so a queue index i plays PATHS[i].
     */
    private static final String[] PATHS = {"/sdcard/Music/three.mp3", "/sdcard/Music/two.mp3", "/sdcard/Music/one.mp3"};
    /**
     * The MediaPlayer created most recently, set by the create listener.
     */
    private MediaPlayer player;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    /** Launches the app on the song list with Three, Two and One of the given lengths. */
    private void start(int three, int two, int one) throws Exception {
        // Songs are added One, Two, Three; the list shows the newest first, matching PATHS.
        AppStart.prepareDevice();
        AppStart.addSong(PATHS[2], "One", "Ann", "First Album", "Carl", "Pop", one);
        AppStart.addSong(PATHS[1], "Two", "Ann", "First Album", "Carl", "Pop", two);
        AppStart.addSong(PATHS[0], "Three", "Ben", "Second Album", "Dora", "Rock", three);
        // Type 2 stored before launch makes home open on the song list.
        PlaybackControl.setMusicType(app(), 2);
        main = (MainActivity) AppStart.launch();
    }

    private void startAndPlay(int row) throws Exception {
        // Three 174000 ms, Two 201000 ms, One 185000 ms.
        start(174000, 201000, 185000);
        tapRow(row);
    }

    private void tapRow(int row) {
        row(list(main.findViewById(R.id.content_frame)), row).findViewById(R.id.cardView).performClick();
        AppStart.settle(1500);
    }

    private RecyclerView list(View parent) {
        RecyclerView list = parent.findViewById(R.id.my_recycler_view);
        // Measured and laid out at 1000 by 2000 so view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        AppStart.settle(1500);
    }

    /** The player plays the file at the current index, which is the given one. */
    private void assertPlaying(int index, String path) {
        // All four must agree: the index, the STARTED state, the data source built from the path,
        // and PlaybackControl's playing flag.
        assertEquals(index, PlaybackControl.getCurrentIndex(app()));
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(app(), Uri.parse(path)), shadowOf(player).getDataSource());
        assertTrue(PlaybackControl.isPlaying(app()));
    }

    private void assertPaused() {
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertFalse(PlaybackControl.isPlaying(app()));
    }

    private Notification notification() {
        // 9911 is the id the playback notification is looked up by.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9911);
    }

    /** Sends the notification action at index (0 previous, 1 play/pause, 2 next, 3 close). */
    private void action(int index) throws Exception {
        // Fires the action's PendingIntent as a tap on it would.
        notification().actions[index].actionIntent.send();
        AppStart.settle(1500);
    }

    /** A key press of a headset or remote, as Android hands it to the media button receiver. */
    private void mediaButton(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Only ACTION_DOWN is sent here; a key up is checked as ignored in its own test.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app().sendBroadcast(intent);
        AppStart.settle(1500);
    }

    private void headset(int state) {
        // The state extra is 0 for unplugged and 1 for plugged.
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        AppStart.settle(200);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void tappingASongRowQueuesTheListPlaysTheRowAndCountsItInHistory() throws Exception {
        startAndPlay(1);

        // The queue is the whole list in display order.
        List<String> queue = new ArrayList<>();
        for (TrackDetails song : PlayQueue.songs) {
            queue.add(song.getArtist());
        }
        assertEquals(Arrays.asList("Three", "Two", "One"), queue);
        assertPlaying(1, PATHS[1]);
        assertEquals("Two", text(R.id.myPlayerTitle));
        assertEquals("Ann", text(R.id.myPlayerArtist));
        assertTrue(((PlayPauseView) main.findViewById(R.id.myTogglePlaying)).isPlaying());
        assertTrue(((PlayPauseView) main.findViewById(R.id.myPlayerPlayPause)).isPlaying());
        TrackDetails stored = SongDao.getInstance(app()).findSongByPath(PATHS[1]);
        // getRank is 1 after the first play; getSampleRate is kept to check that a resume adds
        // nothing.
        assertEquals(1, stored.getRank());
        int count = stored.getSampleRate();

        // Paused, a tap on the same row goes on with the entry and counts no other play.
        click(R.id.myTogglePlaying);
        tapRow(1);
        assertPlaying(1, PATHS[1]);
        assertEquals(count, SongDao.getInstance(app()).findSongByPath(PATHS[1]).getSampleRate());
        // The loading indicator is hidden once playback goes on.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.myProgressBarLoading).getVisibility());
    }

    @Test
    public void playAfterPauseGoesOnWhereItPausedAndADragWhilePausedPlaysFromThere() throws Exception {
        startAndPlay(0);
        // Five seconds of play give a non-zero position to pause at.
        AppStart.settle(5000);
        click(R.id.myTogglePlaying);
        int paused = player.getCurrentPosition();
        int count = SongDao.getInstance(app()).findSongByPath(PATHS[0]).getSampleRate();
        click(R.id.myTogglePlaying);
        assertPlaying(0, PATHS[0]);
        // Play goes on past the paused position and stores no extra count.
        assertTrue(player.getCurrentPosition() > paused);
        assertEquals(count, SongDao.getInstance(app()).findSongByPath(PATHS[0]).getSampleRate());

        click(R.id.myTogglePlaying);
        // A drag while paused to the middle of 174000 ms, about 87000, starts playback from there;
        // the bounds leave room for the time that passes.
        drag(main.findViewById(R.id.mySeekBar));
        AppStart.settle(1000);
        assertPlaying(0, PATHS[0]);
        assertTrue(player.getCurrentPosition() > 80000 && player.getCurrentPosition() < 96500);
    }

    @Test
    public void playPauseTogglesFromPanelMiniPlayerNotificationAndMediaButtons() throws Exception {
        startAndPlay(0);

        // Each source toggles twice, pause then play, so every path is checked both ways.
        click(R.id.myTogglePlaying);
        assertPaused();
        assertFalse(((PlayPauseView) main.findViewById(R.id.myTogglePlaying)).isPlaying());
        click(R.id.myTogglePlaying);
        assertPlaying(0, PATHS[0]);

        click(R.id.myPlayerPlayPause);
        assertPaused();
        click(R.id.myPlayerPlayPause);
        assertPlaying(0, PATHS[0]);

        action(1);
        assertPaused();
        action(1);
        assertPlaying(0, PATHS[0]);

        // PLAY_PAUSE toggles, while PAUSE and PLAY each set one state.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPaused();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(0, PATHS[0]);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertPaused();
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(0, PATHS[0]);
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsFromPanelNotificationAndMediaButtons() throws Exception {
        // Starting on the last row, index 2, the first next wraps to 0 and a previous from 0 wraps
        // to 2.
        startAndPlay(2);

        click(R.id.myImageButtonNext);
        assertPlaying(0, PATHS[0]);
        // Action 0 is previous and action 2 is next.
        action(0);
        assertPlaying(2, PATHS[2]);
        action(2);
        assertPlaying(0, PATHS[0]);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(2, PATHS[2]);
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(0, PATHS[0]);
        click(R.id.myImageButtonPrevSmall);
        assertPlaying(2, PATHS[2]);
        click(R.id.myImageButtonNextSmall);
        assertPlaying(0, PATHS[0]);
        click(R.id.myImageButtonPrev);
        assertPlaying(2, PATHS[2]);
    }

    @Test
    public void withShuffleOnNextAndPreviousPlayAnotherSong() throws Exception {
        startAndPlay(1);
        // With shuffle on, every next or previous must leave the current index; as the queue
        // follows PATHS, the new index names the file.
        click(R.id.myToggleShuffle);

        Runnable[] steps = {() -> click(R.id.myImageButtonNext), () -> click(R.id.myImageButtonPrev),
                () -> mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT), () -> mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS)};
        for (Runnable step : steps) {
            int before = PlaybackControl.getCurrentIndex(app());
            step.run();
            int after = PlaybackControl.getCurrentIndex(app());
            assertNotEquals(before, after);
            assertPlaying(after, PATHS[after]);
        }
        // i 0 and 1 send notification actions 0 (previous) and 2 (next).
        for (int i = 0; i < 2; i++) {
            int before = PlaybackControl.getCurrentIndex(app());
            action(2 * i);
            assertNotEquals(before, PlaybackControl.getCurrentIndex(app()));
        }
    }

    @Test
    public void atTrackEndRepeatOneReplaysOffStopsRepeatAllWrapsShufflePicksAnother() throws Exception {
        // 3000 ms songs end within the waits below.
        start(3000, 3000, 3000);
        tapRow(2);
        View repeat = main.findViewById(R.id.myRepeatButton);
        // Two taps from off give repeat one: the cycle runs off, all, one.
        repeat.performClick();
        repeat.performClick();
        AppStart.settle(2500);
        // 1500 + 2500 ms after the start the 3000 ms song has ended and started again, so the
        // position is back under 2000.
        assertPlaying(2, PATHS[2]);
        assertTrue(player.getCurrentPosition() < 2000);

        // The third tap sets repeat off: the song ends and playback stops at the same index.
        repeat.performClick();
        AppStart.settle(3000);
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(player).getState());
        assertEquals(2, PlaybackControl.getCurrentIndex(app()));
        assertFalse(PlaybackControl.isPlaying(app()));
        assertFalse(((PlayPauseView) main.findViewById(R.id.myTogglePlaying)).isPlaying());

        // The fourth tap sets repeat all; play starts the last song again and 1500 + 2500 ms later
        // it has ended and wrapped to index 0.
        repeat.performClick();
        click(R.id.myTogglePlaying);
        AppStart.settle(2500);
        assertPlaying(0, PATHS[0]);

        // With shuffle on, the end of song 0 picks another index and keeps playing.
        main.findViewById(R.id.myToggleShuffle).performClick();
        AppStart.settle(3000);
        assertNotEquals(0, PlaybackControl.getCurrentIndex(app()));
        assertEquals(State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void draggingTheSeekBarMovesPlaybackAndTheTimesShowMinutesAndSeconds() throws Exception {
        startAndPlay(0);
        SeekBar bar = main.findViewById(R.id.mySeekBar);
        // The bar's maximum is the song length in ms; 174000 ms is 2 min 54 s.
        assertEquals(174000, bar.getMax());
        assertEquals("2:54", text(R.id.myTextViewMaxTime));

        drag(bar);
        int target = bar.getProgress();
        // The middle of 174000 is 87000.
        assertTrue(target > 80000 && target < 95000);
        AppStart.settle(1000);

        int position = player.getCurrentPosition();
        // After 1000 ms of play the position is at or past the target and within 1500 ms of it.
        assertTrue(position >= target && position < target + 1500);
        // The current time is minutes and zero-padded seconds of PlayQueue.currentPosition, e.g.
        // 87000 gives 1:27.
        assertEquals(String.format("%d:%02d", PlayQueue.currentPosition / 60000, PlayQueue.currentPosition / 1000 % 60),
                text(R.id.myTextViewCurTime));
        // 1:20 to 1:39 covers the range the drag can land in.
        assertTrue(text(R.id.myTextViewCurTime).matches("1:[23]\\d"));
    }

    /** Drags the seek bar to its middle. */
    private static void drag(SeekBar bar) {
        // x is the centre of the track between the paddings; the press lands 5 px left of it and
        // the move and release bring it to x.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? x - 5 : x, 5, 0));
        }
    }

    @Test
    public void repeatButtonCyclesAndShuffleButtonTogglesWithToastsAndBothAreStored() throws Exception {
        startAndPlay(0);
        String[] toasts = {main.getString(R.string.repeat_all), main.getString(R.string.repeat_one), main.getString(R.string.repeat_off)};
        // Four taps cycle all, one, off, all: toast i % 3 and mode (i + 1) % 3, so modes run 1, 2,
        // 0, 1.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.myRepeatButton).performClick();
            assertEquals(toasts[i % 3], ShadowToast.getTextOfLatestToast());
            assertEquals((i + 1) % 3, PlaybackControl.getRepeatMode(app()));
        }
        // Three taps turn shuffle on, off, on.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.myToggleShuffle).performClick();
            assertEquals(main.getString(i % 2 == 0 ? R.string.shuffer_on : R.string.shuffer_off), ShadowToast.getTextOfLatestToast());
            assertEquals(i % 2 == 0, PlaybackControl.isShuffle(app()));
        }

        // A new start shows the stored modes: the next taps go on from them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Repeat was stored as all (1), so the next tap gives repeat one; shuffle was stored on,
        // so the next tap turns it off.
        main.findViewById(R.id.myRepeatButton).performClick();
        assertEquals(main.getString(R.string.repeat_one), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.myToggleShuffle).performClick();
        assertEquals(main.getString(R.string.shuffer_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelExpandsShowsCoversAndQueueSwipingPlaysRemoveAndAddToQueueKeepTheCurrentSong() throws Exception {
        startAndPlay(1);
        // Tapping the mini player expands the panel, which shows 2/3 for index 1 of three entries.
        click(R.id.myPlayerContentLayout);
        assertEquals(PanelState.EXPANDED, main.slidingPanel.getPanelState());
        List<String> texts = AppStart.texts(main);
        assertTrue(texts.contains("2/3"));

        ((ViewPager) main.findViewById(R.id.mySubViewPage)).setCurrentItem(2);
        AppStart.settle(1500);
        assertPlaying(2, PATHS[2]);

        // Now playing shows the queue list inside the panel.
        click(R.id.myPlayerNowPlaying);
        RecyclerView queue = list(main.findViewById(R.id.dragView));
        assertTrue(queue.isShown());
        assertEquals(3, queue.getAdapter().getItemCount());
        // Deleting queue row 0 shortens the queue without stopping the song, which moves from
        // index 2 to 1.
        row(queue, 0).findViewById(R.id.overflow).performClick();
        Menus.pick(R.id.action_song_delete);
        AppStart.settle(1500);
        assertEquals(2, queue.getAdapter().getItemCount());
        assertPlaying(1, PATHS[2]);

        click(R.id.myPlayerClose);
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        // Add to queue on home row 0 (Three) appends it at the end; the current song and index
        // stay.
        row(list(main.findViewById(R.id.content_frame)), 0).findViewById(R.id.overflow).performClick();
        Menus.pick(R.id.action_song_add_to_queue);
        assertEquals(3, PlayQueue.songs.size());
        assertEquals("Three", PlayQueue.songs.get(2).getArtist());
        assertPlaying(1, PATHS[2]);
    }

    @Test
    public void notificationShowsTheSongAndItsCloseActionStopsTheService() throws Exception {
        startAndPlay(0);
        // Title and text carry the song's title and artist; the four actions are previous,
        // play/pause, next and close.
        Notification notification = notification();
        assertEquals("Three", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ben", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notification.actions.length);

        // Next updates the notification to the new song.
        action(2);
        assertEquals("Two", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Close stops the service: it is null, the player has reached END, the notification is
        // removed and the playing flag is cleared.
        action(3);
        assertNull(AppStart.service);
        assertEquals(State.END, shadowOf(player).getState());
        assertNull(notification());
        assertFalse(PlaybackControl.isPlaying(app()));
    }

    @Test
    public void headsetUnplugPausesAndACallResumesOnlyWhatItPaused() throws Exception {
        startAndPlay(0);
        // An unplug with no plug seen before it leaves playback alone; after a plug, an unplug
        // pauses, and a new plug does not resume.
        headset(0);
        assertPlaying(0, PATHS[0]);
        headset(1);
        headset(0);
        assertPaused();
        headset(1);
        click(R.id.myTogglePlaying);
        assertPlaying(0, PATHS[0]);

        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback; back to idle, it resumes from where it stopped.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppStart.settle(200);
        assertPaused();
        int position = player.getCurrentPosition();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppStart.settle(200);
        assertPlaying(0, PATHS[0]);
        assertTrue(player.getCurrentPosition() >= position);
        // The progress ticker runs again: the times follow the player after the call.
        AppStart.settle(2000);
        assertTrue(PlayQueue.currentPosition > position + 1000);

        // When the user paused before the call, the call's end must not start playback.
        click(R.id.myTogglePlaying);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppStart.settle(200);
        assertPaused();
        // A stopped service listens to calls no more.
        action(3);
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void sleepTimerChecksTheTimeSchedulesThePauseAndResetCancelsIt() throws Exception {
        startAndPlay(0);
        // The sleep timer dialog opens from the more menu.
        main.findViewById(R.id.myImageButtonMore).performClick();
        Menus.pick(R.id.action_sleep_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.myEditTextHours)).setText("0");
        ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText("0");
        // 0 h 0 min is refused with a toast and the dialog stays open.
        dialog.findViewById(R.id.myButtonStart).performClick();
        assertEquals(main.getString(R.string.msg_check_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText("5");
        // 5 minutes closes the dialog and schedules one alarm about 300000 ms ahead, within 5000
        // ms.
        dialog.findViewById(R.id.myButtonStart).performClick();
        assertFalse(dialog.isShowing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 300000) < 5000);
        // Firing the alarm's PendingIntent pauses playback.
        alarm.operation.send();
        AppStart.settle(200);
        assertPaused();

        click(R.id.myTogglePlaying);
        main.findViewById(R.id.myImageButtonMore).performClick();
        Menus.pick(R.id.action_sleep_time);
        ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText("1");
        dialog.findViewById(R.id.myButtonStart).performClick();
        // Setting 1 minute while a timer runs replaces it: still one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        main.findViewById(R.id.myImageButtonMore).performClick();
        Menus.pick(R.id.action_sleep_time);
        // Reset cancels the alarm and the timer flag but leaves playback running.
        dialog.findViewById(R.id.myButtonReset).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(PlaybackControl.isSleepTimerOn(app()));
        assertPlaying(0, PATHS[0]);
    }

    @Test
    public void historyPastTheSettingsQuantityDropsItsLastEntryOrTakesItOutWhenItIsAFavourite() throws Exception {
        // The history keeps at most 2 songs.
        PlaybackControl.setQuantity(app(), 2);
        start(174000, 201000, 185000);
        tapRow(0);
        tapRow(1);
        tapRow(0);
        // Three, played twice, is listed once.
        assertEquals(Arrays.asList("Three", "Two"), history());

        // Full: the last entry, in no playlist and no favourite, is deleted; the song played is stored.
        tapRow(2);
        assertEquals(Arrays.asList("Three", "One"), history());
        assertNull(SongDao.getInstance(app()).findSongByPath(PATHS[1]));

        // Full again with a favourite last: it leaves the history but stays stored as favourite.
        tapRow(1);
        // Two is marked favourite while it plays, before the history fills again.
        main.findViewById(R.id.myImageViewFavourite).performClick();
        tapRow(2);
        assertEquals(Arrays.asList("Three", "One"), history());
        assertTrue(SongDao.getInstance(app()).findSongByPath(PATHS[1]).getFavorite());
    }

    private List<String> history() {
        // Titles of the stored history in the order getHistorySongs returns, read through
        // getArtist.
        List<String> titles = new ArrayList<>();
        for (TrackDetails song : SongDao.getInstance(app()).getHistorySongs()) {
            titles.add(song.getArtist());
        }
        return titles;
    }

    @Test
    public void mediaButtonKeyUpsAndOtherKeysAreIgnoredAndStopEndsTheService() throws Exception {
        startAndPlay(1);
        // A key up for next and a volume key must change nothing: index 1 still plays.
        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        app().sendBroadcast(up);
        AppStart.settle(1000);
        mediaButton(KeyEvent.KEYCODE_VOLUME_UP);
        assertPlaying(1, PATHS[1]);

        // STOP ends the service and releases the player but keeps index 1.
        mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(AppStart.service);
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(PlaybackControl.isPlaying(app()));
        assertEquals(1, PlaybackControl.getCurrentIndex(app()));
    }
}

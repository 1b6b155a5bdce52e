/*
 * Handles media-button broadcasts by turning hardware key presses into play, pause, skip and stop
 * calls on the shared static queue. A command runs only on ACTION_DOWN. Before any command, the
 * receiver checks that the static song list exists and that the stored current index lies inside
 * it; if not, it stops MediaPlayService. Play/pause toggling reads PlaybackControl's stored
 * playing flag and updates it before calling the queue.
 */
package com.pelnotra.zenui.asusmusic.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.service.MediaPlayService;

/**
 * Broadcast Receiver that changes the PlayBack state with keyEvent
 */
public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Returns the runtime class name, which for a subclass is the subclass's name.
     */
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only ACTION_MEDIA_BUTTON is handled; every other action falls through and does nothing.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Key-up and other non-down actions only re-check the queue, so each press runs one
            // command rather than one for the down event and another for the up event.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
            {
                // An index equal to or past the list size, for example index 3 with 3 songs,
                // counts as having no playable track and stops the service.
                if(PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                    context.stopService(new Intent(context, MediaPlayService.class));
                }
                return;
            }

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                // Headset hook and play/pause share one branch, so a single wired-headset button
                // toggles playback.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }
                    // PAUSE
                    if (PlaybackControl.isPlaying(context)) {
                        // The stored flag is flipped before the queue call, so the next toggle
                        // reads the new state.
                        PlaybackControl.setPlaying(context,false);
                        PlayQueue.pause(context);
                    } else {
                        // PLAY
                        PlaybackControl.setPlaying(context, true);
                        PlayQueue.play(context);
                    }
                    break;

                // Explicit pause and play keys call the queue directly and leave the
                // PlaybackControl playing flag unchanged, unlike the toggle above.
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }
                    PlayQueue.pause(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }
                    PlayQueue.play(context);
                    break;
                // Next and previous delegate to the queue, which decides how the ends of the list
                // are handled.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }
                    PlayQueue.playNext(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }
                    PlayQueue.playPrevious(context);
                    break;
                // Stop also runs the bounds check first, so with no playable track it stops the
                // service rather than calling the queue.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (PlayQueue.songs == null || PlayQueue.songs.size() <= PlaybackControl.getCurrentIndex(context)) {
                        context.stopService(new Intent(context, MediaPlayService.class));
                        break;
                    }

                    PlayQueue.stop(context);
                    break;
                // Any other key code reaches this branch and is ignored.
                default:
                    break;
            }
        }
    }
}

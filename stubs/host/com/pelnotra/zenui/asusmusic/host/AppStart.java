/*
 * The start: runs the app as Android would, under Robolectric in place of a device. It registers
 * the MediaStore stand-in, fills it with the songs of a text file, launches the manifest's
 * launcher activity, lets it pass to the activity it starts, hands every service intent the app
 * sends to the service, and prints the texts on screen. The tests start the app through the same
 * methods.
 *
 *   mvn test -Dtest=AppStart#start -Dstart.songs=songs.txt
 *   mvn test -Dtest=AppStart#screenshot -Dstart.songs=songs.txt -Dstart.screenshot=screen.png
 */
package com.pelnotra.zenui.asusmusic.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.data.SongDbHelper;
import com.pelnotra.zenui.asusmusic.service.MediaPlayService;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The running MediaPlayService, or null while none runs. */
    public static ServiceController<MediaPlayService> service;

    /**
     * The device before any app runs: the MediaStore stand-in registered and AsyncTasks run in
     * line, so that each step's work is done when it returns. The app's process is new: no queue,
     * and its stores open this run's database.
     */
    public static void prepareDevice() {
        service = null;
        PlayQueue.songs = null;
        for (Class<?> store : new Class<?>[]{SongDao.class, PlaylistDao.class, SongDbHelper.class}) {
            ReflectionHelpers.setStaticField(store, "instance", null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreProvider.register();
    }

    /** A music file on the device: its MediaStore row and what the player finds in the file. */
    public static long addSong(String path, String title, String artist, String album,
            String composer, String genre, int lengthMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        return MediaStoreProvider.addSong(path, title, artist, album, composer, genre, lengthMs);
    }

    /** Launches the launcher activity and returns the activity it passes on to. */
    public static Activity launch() throws ClassNotFoundException {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        settle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        settle(500);
        return main;
    }

    /**
     * Lets the main looper run for the given time, handing each service start or stop the app
     * asks for to the service, as Android would.
     */
    public static void settle(long millis) {
        for (long spent = 0; spent <= millis; spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(MediaPlayService.class, intent).create();
                    setRunning(true);
                }
                service.withIntent(intent).startCommand(0, 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (shadowOf(app()).getNextStoppedService() != null) {
                if (service != null) {
                    service.destroy();
                    service = null;
                    setRunning(false);
                }
            }
        }
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void start() throws Exception {
        show();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        Activity main = show();
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.screenshot", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity show() throws IOException, ClassNotFoundException {
        Activity main = startFromFile();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        for (String text : texts(main)) {
            System.out.println(text);
        }
        return main;
    }

    private static Activity startFromFile() throws IOException, ClassNotFoundException {
        prepareDevice();
        String file = System.getProperty("start.songs", "songs.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length == 7) {
                addSong(f[0], f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6].trim()));
            }
        }
        return launch();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What ActivityManager.getRunningServices tells the app. */
    private static void setRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), MediaPlayService.class);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}

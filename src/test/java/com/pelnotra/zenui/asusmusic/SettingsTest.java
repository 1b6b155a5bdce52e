/*
 * Robolectric tests that drive the app from MainActivity against a local ApiServer: the settings
 * screen (version text, history quantity, theme dialog, equalizer link), the history limit, the
 * equalizer screen under a shadow that reports a real level range, the feedback form, the
 * RemoteServices requests and AfterSaveActionDialog. Before each test the server is started, both
 * endpoints are pointed at it, the device is prepared with one song and the main activity is
 * launched. After each test the server is stopped. Shared helpers open screens through the UI and
 * then build the started activity from the intent that main fired.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.Dialog;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.config.ServerConfig;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.dialog.AfterSaveActionDialog;
import com.pelnotra.zenui.asusmusic.host.ApiServer;
import com.pelnotra.zenui.asusmusic.host.AppStart;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.network.RemoteServices;
import com.pelnotra.zenui.asusmusic.network.ServiceFactory;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A free port taken once: ServiceFactory keeps the endpoint it first reads. */
    private static int port;

    private ApiServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // On the first test port is still 0. From then on the value from getPort is reused, so
        // every later server listens where the first one did.
        server = new ApiServer(port);
        port = server.getPort();
        server.start();
        // Both endpoints get the server URL plus a trailing slash, so the relative paths used
        // below resolve against it.
        ServerConfig.apiEndpoint = ServerConfig.commentEndpoint = server.getUrl() + "/";
        AppStart.prepareDevice();
        // The single song lasts 185000 ms, that is 3:05. It is what the home list shows in its
        // first row.
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", "Carl", "Pop", 185000);
        main = (MainActivity) AppStart.launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Goes through the real menu tap, then builds SettingActivity from the intent main started and
     * runs setup, so the screen is created, started and resumed.
     */
    private ActivityController<SettingActivity> openSettings() {
        main.findViewById(R.id.residemenu_item_settings).performClick();
        AppStart.settle(300);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * The drawable resource id a view's background was inflated from, so a theme circle's state
     * can be compared with a resource.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void chooseQuantity(SettingActivity settings, int index) {
        settings.findViewById(R.id.myLayoutQuantityRecently).performClick();
        // The quantity choices are the rows of the newest list popup. Row index 0 stores 10 and
        // index 5 stores 50, as the first test asserts.
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(null, index, index);
        AppStart.settle(100);
    }

    private View firstRow() {
        // Throws if the fragment's list has not yet laid out a holder for position 0.
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.my_recycler_view);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Runs the main looper until done, while the HTTP thread works. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up quietly after 500 rounds of 10 ms, about 5 s. Callers therefore assert the
        // outcome themselves after waiting.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void settingsSwitchThemeEverywhereStoreQuantityShowVersionAndOpenEqualizer() {
        ActivityController<SettingActivity> settings = openSettings();
        SettingActivity screen = settings.get();
        assertEquals("Version: 1.0", ((TextView) screen.findViewById(R.id.myTextViewAbout)).getText().toString());
        chooseQuantity(screen, 0);
        assertEquals(10, PlaybackControl.getQuantity(main));
        chooseQuantity(screen, 5);
        assertEquals(50, PlaybackControl.getQuantity(main));

        screen.findViewById(R.id.myLayoutTheme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Theme index 0 is stored at start, so its circle, theme1, is the one marked active.
        assertEquals(R.drawable.bg_circle_theme1_active, background(dialog.findViewById(R.id.myToggleTheme1)));
        dialog.findViewById(R.id.myToggleTheme4).performClick();
        dialog.findViewById(R.id.myButtonOk).performClick();
        AppStart.settle(300);
        // The fourth circle is stored as index 3, because themes are numbered from 0.
        assertEquals(3, PlaybackControl.getTheme(main));
        // A changed theme recreates the settings screen, so the controller now holds a new
        // activity.
        assertNotSame(screen, settings.get());
        assertEquals(R.drawable.bg_circle_theme4, background(settings.get().findViewById(R.id.myViewCurTheme)));
        // Main's shadow keeps its controller in a private field. Its new activity proves the home
        // screen was recreated with theme 4's accent colour.
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(main), "controller");
        assertNotSame(main, home.get());
        assertEquals(main.getResources().getColor(R.color.theme4_accent), ((MainActivity) home.get()).accentColor);

        settings.get().findViewById(R.id.myLayoutEqualizer).performClick();
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeDialogCancelAndTheSameThemeChangeNothing() {
        ActivityController<SettingActivity> settings = openSettings();
        SettingActivity screen = settings.get();
        screen.findViewById(R.id.myLayoutTheme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.myToggleTheme4).performClick();
        dialog.findViewById(R.id.myButtonCancel).performClick();
        screen.findViewById(R.id.myLayoutTheme).performClick();
        // After Cancel and reopening, theme 4 no longer shows as active and theme 1 still does, so
        // the cancelled pick left no trace.
        assertEquals(R.drawable.bg_circle_theme4, background(dialog.findViewById(R.id.myToggleTheme4)));
        assertEquals(R.drawable.bg_circle_theme1_active, background(dialog.findViewById(R.id.myToggleTheme1)));
        dialog.findViewById(R.id.myButtonOk).performClick();
        AppStart.settle(300);
        // OK on the unchanged theme keeps index 0 and recreates neither activity, as the two
        // assertSame checks show.
        assertEquals(0, PlaybackControl.getTheme(main));
        assertSame(screen, settings.get());
        assertSame(main, ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).get());
    }

    @Test
    public void historyKeepsNoMoreThanTheQuantityChosenInSettings() {
        chooseQuantity(openSettings().get(), 0);
        SongDao store = SongDao.getInstance(main);
        // Rank 1 is what PlayQueue.onTrackFinished sets on a played song, so these ten records
        // already fill a history limited to 10.
        for (int i = 0; i < 10; i++) {
            TrackDetails old = new TrackDetails();
            old.setArtist("Old" + i);
            old.setGenre("/sdcard/Music/old" + i + ".mp3");
            old.setRank(1);
            store.saveSong(old);
        }
        // The row tap and then the card tap go through the app's own play path; afterwards the
        // history must still hold at most 10 songs.
        firstRow().performClick();
        AppStart.settle(300);
        firstRow().findViewById(R.id.cardView).performClick();
        AppStart.settle(500);
        assertTrue(store.getHistorySongs().size() <= 10);
    }

    /** The device's equalizer: Robolectric's gives every band a level range of 0..0. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Recognises the level-range query by comparing the byte form of the parameter id;
            // every other parameter falls back to Robolectric's answer.
            if (param.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
                // Answers with two native-order shorts, a minimum of -1500 and a maximum of 1500
                // millibels.
                return Optional.of(ByteBuffer.wrap(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                        .putShort((short) -1500).putShort((short) 1500).array()));
            }
            return super.getDefaultParameter(param);
        }
    }

    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerShowsOneSeekBarPerBandAndMovingOneSetsThatBandsLevel() {
        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.myLayoutEqualizer).performClick();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Equalizer equalizer = ReflectionHelpers.getField(screen, "equalizer");
        LinearLayout bands = screen.findViewById(R.id.myLayoutBands);
        // Each band adds two children, so the seek bar of band k sits at index 2k+1: band 0 at 1
        // and band 2 at 5.
        assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());
        SeekBar first = (SeekBar) bands.getChildAt(1);
        SeekBar third = (SeekBar) bands.getChildAt(5);
        // The max is the range width, 1500 - (-1500) = 3000. The start progress 1500 stands for
        // level 0, offset by the minimum.
        assertEquals(3000, third.getMax());
        assertEquals(1500, third.getProgress());
        third.setProgress(2500);
        // Progress 2500 gives 2500 - 1500 = 1000 mB on band 2.
        assertEquals(1000, equalizer.getBandLevel((short) 2));
        first.setProgress(0);
        // Progress 0 gives the minimum, -1500. Band 2 keeps its 1000, so moving one bar sets only
        // its own band.
        assertEquals(-1500, equalizer.getBandLevel((short) 0));
        assertEquals(1000, equalizer.getBandLevel((short) 2));
    }

    private FeedbackActivity openFeedback() {
        main.findViewById(R.id.myButtonAction).performClick();
        // The feedback entry sits in the support popup menu behind the action button.
        Menus.pick(R.id.action_feedback);
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedbackNeedsEveryFieldThenPostsItToTheServer() throws Exception {
        FeedbackActivity form = openFeedback();
        int[] fields = {R.id.myEditTextSubject, R.id.myEditTextEmail, R.id.myEditTextContent};
        int[] errors = {R.string.feedback_empty_subject, R.string.feedback_empty_email, R.string.feedback_empty_content};
        String[] values = {"Hello", "ann@example.com", "Nice app"};
        // Each Send reports the first field that is still empty. The field is then filled with
        // padded text so the next Send moves on to the following one.
        for (int i = 0; i < 3; i++) {
            form.findViewById(R.id.myButtonSend).performClick();
            assertEquals(form.getString(errors[i]), ((EditText) form.findViewById(fields[i])).getError().toString());
            ((EditText) form.findViewById(fields[i])).setText(" " + values[i] + " ");
        }
        // Gives a stray request time to arrive; the three rejected sends must have posted nothing.
        Thread.sleep(200);
        assertTrue(server.getRequests().isEmpty());
        form.findViewById(R.id.myButtonSend).performClick();
        String sent = form.getString(R.string.feedback_sent);
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The server saw trimmed values plus the type and package name fields. On success the form
        // toasts and finishes.
        assertEquals("{subject=Hello, email=ann@example.com, type=feedback, content=Nice app, package_name="
                + form.getPackageName() + "}", server.getRequests("/feedback").get(0).fields.toString());

        // With the server down, the same post fails: the form toasts the failure and stays open.
        server.stop();
        form = openFeedback();
        for (int i = 0; i < 3; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.myButtonSend).performClick();
        String failed = form.getString(R.string.feedback_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * Stores either the success body or the RetrofitError in a one-slot array and waits for it. It
     * returns null if neither arrives within about 5 s.
     */
    private Object call(Consumer<Callback<Object>> request) throws InterruptedException {
        Object[] answer = new Object[1];
        request.accept(new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                answer[0] = o;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void remoteServicesPostTheirFieldsToTheEndpointAndHandBackItsAnswer() throws Exception {
        RemoteServices api = ServiceFactory.getRemoteServices(true);
        // The answer from the test server echoes the request path under "path", which the last
        // assertions read back.
        Object data = call(cb -> api.getData("api/data", "g", "songs", "new", 2, 20, "k", "mac", "dev", cb));
        call(cb -> api.getSongs("api/songs", "g", "list", "7", 30, 1, "k", "mac", "dev", cb));
        call(cb -> api.getSubmitCount("count", "g", "submit", "play", "k", "9", "mac", "dev", cb));
        Object playlist = call(cb -> api.getSubmitCountPlaylist("count", "g", "submit", "k", "7", cb));
        assertEquals("{ahhh=g, type=songs, short=new, page=2, limit=20, addd=k, mac=mac, dvid=dev}",
                server.getRequests("/api/data").get(0).fields.toString());
        assertEquals("{ahhh=g, type=list, play_list_id=7, limit=30, page=1, addd=k, mac=mac, dvid=dev}",
                server.getRequests("/api/songs").get(0).fields.toString());
        assertEquals("[{ahhh=g, type=submit, action_type=play, addd=k, item_id=9, mac=mac, dvid=dev}, "
                + "{ahhh=g, type=submit, addd=k, play_list_id=7}]", server.getRequests("/count").toString()
                .replace("/count ", ""));
        assertEquals("/api/data", ((Map<?, ?>) data).get("path"));
        // Bodies parsed into a plain Object come back as maps, and JSON numbers in them arrive as
        // Double, hence 2.0.
        assertEquals(2.0, ((Map<?, ?>) playlist).get("count"));
    }

    @Test
    public void afterSaveDialogSendsTheChosenViewIdAndCloses() {
        List<Integer> chosen = new ArrayList<>();
        // Records arg1 of every delivered message, which is where the dialog puts the id of the
        // tapped view.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> chosen.add(msg.arg1));
        int[] choices = {R.id.myTextViewDefaultRingtone, R.id.myTextViewAssignContact, R.id.myTextViewClose};
        for (int id : choices) {
            // Each dialog gets its own fresh message with what 5, because a message can be sent
            // only once.
            AfterSaveActionDialog dialog = new AfterSaveActionDialog(main, handler.obtainMessage(5));
            dialog.show();
            dialog.findViewById(id).performClick();
            // Runs pending main-looper work so the message reaches the handler before the dialog
            // is checked.
            AppStart.settle(0);
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList(choices[0], choices[1], choices[2]), chosen);
    }
}

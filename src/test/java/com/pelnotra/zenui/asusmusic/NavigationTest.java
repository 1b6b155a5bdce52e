/*
 * Checks MainActivity's side menu, the order in which back is handled, recreation after a theme
 * change, and the song overflow menu's delete, set ringtone and ringtone maker actions. Tests
 * launch through AppStart after adding songs, tap views and call AppStart.settle after taps;
 * page() reads whichever fragment holds the content frame. The song-menu tests create real files
 * in a temporary folder so deleting and ringtone setting have files to act on.
 */
package com.pelnotra.zenui.asusmusic;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.fragment.FavouriteFragment;
import com.pelnotra.zenui.asusmusic.fragment.MusicFragment;
import com.pelnotra.zenui.asusmusic.fragment.PlaylistFragment;
import com.pelnotra.zenui.asusmusic.fragment2.DetailFragment;
import com.pelnotra.zenui.asusmusic.fragment2.SearchFragment;
import com.pelnotra.zenui.asusmusic.host.AppStart;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Side menu items in the order of the page numbers 0 to 4 that currentPage reports.
     */
    private static final int[] ITEMS = {R.id.residemenu_item_music, R.id.residemenu_item_playlists,
            R.id.residemenu_item_favourites, R.id.residemenu_item_newly_added, R.id.residemenu_item_most_played};

    /**
     * Holds the song files made by songFiles(); JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void prepare() {
        AppStart.prepareDevice();
    }

    private void launchWithTwoAlbums() throws Exception {
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", "Carl", "Pop", 185000);
        AppStart.addSong("/sdcard/Music/two.mp3", "Two", "Ben", "Second Album", "Dora", "Rock", 201000);
        main = (MainActivity) AppStart.launch();
    }

    private Fragment page() {
        // The fragment now in the content frame, that is the page on top.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        AppStart.settle(300);
    }

    @Test
    public void sideMenuSwitchesPagesOpensSettingsAndShares() throws Exception {
        launchWithTwoAlbums();
        // The last three items share FavouriteFragment and differ only by TYPE: favourites 0,
        // newly added 2, most played 1.
        Class<?>[] pages = {MusicFragment.class, PlaylistFragment.class, FavouriteFragment.class,
                FavouriteFragment.class, FavouriteFragment.class};
        int[] types = {0, 0, 0, 2, 1};
        // Walks from the last item down to music, so each step switches from another page and the
        // loop ends on home.
        for (int i = 4; i >= 0; i--) {
            main.resideMenu.openMenu();
            tap(ITEMS[i]);
            assertFalse(main.resideMenu.isOpened());
            assertEquals(i, main.currentPage);
            assertEquals(pages[i], page().getClass());
            // Only the FavouriteFragment pages carry a TYPE argument checked here.
            if (i >= 2) {
                assertEquals(types[i], page().getArguments().getInt("TYPE"));
            }
            // Exactly the tapped item is marked selected.
            for (int j = 0; j < ITEMS.length; j++) {
                assertEquals(i == j, main.findViewById(ITEMS[j]).isSelected());
            }
        }
        // Settings starts SettingActivity; share starts a chooser around a text made of the
        // application_url string and the package name.
        tap(R.id.residemenu_item_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.residemenu_item_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.application_url) + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        // Neither settings nor share changes the page, so music stays selected.
        assertTrue(main.findViewById(ITEMS[0]).isSelected());
    }

    @Test
    public void backClosesMenuCollapsesPanelPopsStackGoesHomeThenExits() throws Exception {
        launchWithTwoAlbums();
        // Each back press handles one thing, in this order: open menu, expanded panel, detail on
        // the back stack, search page, a page other than home, then the exit check.
        main.resideMenu.openMenu();
        main.onBackPressed();
        assertFalse(main.resideMenu.isOpened());

        main.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, main.slidingPanel.getPanelState());

        RecyclerView grid = page().getView().findViewById(R.id.my_recycler_view);
        // A grid row opens a DetailFragment on the back stack.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.settle(300);
        assertTrue(page() instanceof DetailFragment);
        main.onBackPressed();
        AppStart.settle(300);
        assertEquals(0, main.backStackDepth);
        assertTrue(page() instanceof MusicFragment);

        tap(R.id.myButtonSearch);
        assertTrue(page() instanceof SearchFragment);
        main.onBackPressed();
        AppStart.settle(300);
        assertTrue(page() instanceof MusicFragment);

        main.resideMenu.openMenu();
        // From the playlists page, back goes home with music selected instead of exiting.
        tap(ITEMS[1]);
        main.onBackPressed();
        AppStart.settle(300);
        assertEquals(0, main.currentPage);
        assertTrue(page() instanceof MusicFragment);
        assertTrue(main.findViewById(ITEMS[0]).isSelected());

        // At home the first back only shows a toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_press_back_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2100 ms the next back counts as a first press again and does not finish.
        AppStart.settle(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A press 1000 ms after the previous one finishes the activity.
        AppStart.settle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aThemeChangeOverAnOpenListComesBackHomeWithNothingLeftToPop() throws Exception {
        launchWithTwoAlbums();
        RecyclerView grid = page().getView().findViewById(R.id.my_recycler_view);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.settle(300);
        // The theme broadcast recreates the activity; the new instance is read from the shadow's
        // controller.
        main.sendBroadcast(new Intent("com.pelnotra.zenui.asusmusic.UPDATE_THEME"));
        AppStart.settle(300);
        main = (MainActivity) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).get();
        assertTrue(page() instanceof MusicFragment);
        // Recreation lands on home with an empty back stack, so two backs, toast then exit, finish
        // it.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private RecyclerView songList() {
        return page().getView().findViewById(R.id.my_recycler_view);
    }

    private void tapRow(int row, int id) {
        View item = songList().findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item.findViewById(R.id.cardView) : item.findViewById(id)).performClick();
        AppStart.settle(500);
    }

    /** Three songs with real files on the home song list (newest, paths[2], first). */
    private String[] songFiles() throws Exception {
        // The list shows newest first, so row r holds paths[2 - r].
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            paths[i] = folder.newFile("song" + i + ".mp3").getAbsolutePath();
            AppStart.addSong(paths[i], "Song" + i, "Ann", "Album", "Carl", "Pop", 100000);
        }
        // Type 2 is the song list; storing it before launch makes home open there.
        PlaybackControl.setMusicType(RuntimeEnvironment.getApplication(), 2);
        main = (MainActivity) AppStart.launch();
        return paths;
    }

    private void deleteRow(int row) {
        // Overflow, then Delete, then the positive button of the confirm dialog.
        tapRow(row, R.id.overflow);
        Menus.pick(R.id.action_song_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle(500);
    }

    @Test
    public void deleteFromSongMenuRemovesFileRowRecordAndQueueEntry() throws Exception {
        String[] paths = songFiles();
        // Playing row 0 queues the list as paths[2], paths[1], paths[0]; row 2 then plays paths[0]
        // at index 2, and the song played first has a stored record.
        tapRow(0, 0);
        tapRow(2, 0);
        assertNotNull(SongDao.getInstance(main).findSongByPath(paths[2]));
        // Deleting paths[2] removes its file, MediaStore row, stored record, list row and queue
        // entry.
        deleteRow(0);
        assertFalse(new File(paths[2]).exists());
        assertEquals(main.getString(R.string.success_delete), ShadowToast.getTextOfLatestToast());
        Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{paths[2]}, null);
        assertEquals(0, row.getCount());
        assertNull(SongDao.getInstance(main).findSongByPath(paths[2]));
        assertEquals(2, songList().getAdapter().getItemCount());
        assertEquals(2, PlayQueue.songs.size());
        // The queue now starts with paths[1], read through getGenre.
        assertEquals(paths[1], PlayQueue.songs.get(0).getGenre());
        // The playing paths[0] moves from index 2 to 1 because an earlier entry was removed.
        assertEquals(1, PlaybackControl.getCurrentIndex(main));
    }

    @Test
    public void deletingThePlayingLastSongWrapsToTheFirstAndAMissingFileIsReported() throws Exception {
        String[] paths = songFiles();
        // Plays paths[0], the last queue entry at index 2, then deletes it.
        tapRow(2, 0);
        deleteRow(2);
        assertEquals(2, PlayQueue.songs.size());
        // Index 2 no longer exists, so the current index wraps to 0.
        assertEquals(0, PlaybackControl.getCurrentIndex(main));
        // paths[2] keeps its stored record.
        assertNotNull(SongDao.getInstance(main).findSongByPath(paths[2]));

        // With its file already gone, deleting paths[1] fails: the failure toast shows and both
        // list and queue keep two entries.
        new File(paths[1]).delete();
        deleteRow(1);
        assertEquals(main.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, songList().getAdapter().getItemCount());
        assertEquals(2, PlayQueue.songs.size());
    }

    @Test
    public void songMenuSetsRingtoneOrReportsFailureAndHandsFileToRingtoneMaker() throws Exception {
        String[] paths = songFiles();
        // Row 1 holds paths[1].
        tapRow(1, R.id.overflow);
        Menus.pick(R.id.action_song_set_ringtone);
        assertEquals(main.getString(R.string.success_set_ringtone), ShadowToast.getTextOfLatestToast());
        // The default ringtone now points at a MediaStore row for paths[1] marked IS_RINGTONE 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        Cursor row = main.getContentResolver().query(ringtone, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(paths[1], row.getString(row.getColumnIndex(MediaStore.Audio.Media.DATA)));
        assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));

        // Removing paths[0] from MediaStore makes setting row 2 as ringtone fail, and the default
        // ringtone stays as it was.
        main.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{paths[0]});
        tapRow(2, R.id.overflow);
        Menus.pick(R.id.action_song_set_ringtone);
        assertEquals(main.getString(R.string.fail_set_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));

        tapRow(2, R.id.overflow);
        // Ringtone maker starts a chooser wrapping ACTION_EDIT on the file URI of paths[0].
        Menus.pick(R.id.action_song_ringtone_maker);
        Intent edit = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.fromFile(new File(paths[0])), edit.getData());
    }
}

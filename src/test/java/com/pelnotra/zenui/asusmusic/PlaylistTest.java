/*
 * Robolectric tests that drive the music app's playlist, favourites, most played and newly added
 * screens through its UI, the way a user would, and check both what is shown and what the DAOs
 * store. Each test starts from a fresh device with three songs and a launched MainActivity. The
 * test then moves between pages with page(), taps views with click(), and picks menu items with
 * songMenu() or pageMenu(). After each step AppStart.settle lets pending work finish before
 * anything is asserted. The later tests pin down subtler rules, such as row recycling, reloads
 * racing a scroll, and which lists keep a song after it is removed from another.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.host.AppStart;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playlists, favourites, most played and newly added, driven from the app's start. Songs on the
 * device: One (added first), Two, Three.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The activity launched in start(); every helper reads its views, fragments, DAOs and shared
     * playback state through it.
     */
    private MainActivity main;

    /**
     * Songs are added before launch so the app sees all three when it starts. One is added first,
     * so the newly added list shows Three, Two, One, and later tests rely on that row order.
     */
    @Before
    public void start() throws Exception {
        AppStart.prepareDevice();
        // Durations are in milliseconds: One is 185000 (3:05), Two 201000 and Three 174000 (2:54).
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", "Carl", "Pop", 185000);
        AppStart.addSong("/sdcard/Music/two.mp3", "Two", "Ann", "First Album", "Carl", "Pop", 201000);
        AppStart.addSong("/sdcard/Music/three.mp3", "Three", "Ben", "Second Album", "Dora", "Rock", 174000);
        main = (MainActivity) AppStart.launch();
    }

    // ---- what a user does ----

    @Test
    public void playlistsPageCreatesPlaylistsAndChecksTheName() {
        page(R.id.residemenu_item_playlists);
        assertTrue(AppStart.texts(main).contains("Nothing here yet"));

        // The first Create tap leaves the name blank, so the dialog must stay open with the field
        // error instead of saving.
        click(top(), R.id.myButtonAddPlaylist);
        Dialog create = ShadowDialog.getLatestDialog();
        click(create, R.id.myButtonCreate);
        assertEquals("This field cannot be empty", name(create).getError().toString());
        assertTrue(create.isShowing());

        name(create).setText("Road");
        click(create, R.id.myButtonCreate);
        assertFalse(create.isShowing());
        assertEquals(Arrays.asList("Road"), texts(rows(), R.id.title));
        assertEquals(Arrays.asList("0 song"), texts(rows(), R.id.description));

        click(top(), R.id.myButtonAddPlaylist);
        // The padded name must count as a duplicate of "Road", so the stored playlist count stays
        // at 1.
        name(create).setText(" Road ");
        click(create, R.id.myButtonCreate);
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao().getAllPlaylists().size());
    }

    @Test
    public void songMenuAddsToTheChosenPlaylistOrCreatesOneWithTheSong() {
        // Rows here run Three, Two, One. Row 0 goes to a new "Road", row 1 to a new "Trip", and
        // row 2 (One) to the existing "Trip".
        page(R.id.residemenu_item_newly_added);
        songMenu(0, R.id.action_song_add_to_playlist);
        Dialog addTo = ShadowDialog.getLatestDialog();
        // With no playlists the add dialog hides its Add button and offers only Create.
        assertEquals("No playlist yet. Create a new one.", text(addTo, R.id.myTextViewMessage));
        assertEquals(View.GONE, addTo.findViewById(R.id.myButtonAdd).getVisibility());
        click(addTo, R.id.myButtonCreate);
        Dialog create = ShadowDialog.getLatestDialog();
        name(create).setText("Road");
        click(create, R.id.myButtonCreate);

        songMenu(1, R.id.action_song_add_to_playlist);
        click(addTo, R.id.myButtonCreate);
        name(create).setText("Trip");
        click(create, R.id.myButtonCreate);

        songMenu(2, R.id.action_song_add_to_playlist);
        Spinner spinner = (Spinner) addTo.findViewById(R.id.mySpinner);
        // The spinner lists both playlists with Trip at index 1, so selecting it targets the
        // playlist made second.
        assertEquals(2, spinner.getCount());
        assertEquals("Trip", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        // Lets the spinner's selection callback run before Add is tapped.
        AppStart.settle(200);
        click(addTo, R.id.myButtonAdd);
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());

        // The record's duration value is what is passed to getSongsInPlaylist here. Trip keeps its
        // songs in the order they were added: Two, then One.
        assertEquals(Arrays.asList("Three"), titles(dao().getSongsInPlaylist(playlist("Road").duration)));
        assertEquals(Arrays.asList("Two", "One"), titles(dao().getSongsInPlaylist(playlist("Trip").duration)));
        page(R.id.residemenu_item_playlists);
        assertEquals(Arrays.asList("1 song", "2 songs"), texts(rows(), R.id.description));
    }

    @Test
    public void openPlaylistListsItsSongsAddsCheckedSongsAndRemovesOne() {
        long id = makePlaylist("Road", "Three");
        openPlaylist();
        assertEquals(Arrays.asList("Three"), texts(rows(), R.id.title));
        assertEquals("1 song", text(top(), R.id.tv_des));

        // The dialog lists all three device songs (Three, Two, One), whether or not the playlist
        // already holds one.
        pageMenu(R.id.action_add_songs);
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals("Select all", text(add, R.id.myTextViewSelectAll));
        // The select-all row toggles. The first tap checks all three and flips its label; the
        // second clears them, giving Songs(0).
        click(add, R.id.myLayoutDeselectAll);
        assertEquals("Songs(3)", text(add, R.id.myTextViewTitle));
        assertEquals("Deselect all", text(add, R.id.myTextViewSelectAll));
        click(add, R.id.myLayoutDeselectAll);
        assertEquals("Songs(0)", text(add, R.id.myTextViewTitle));
        RecyclerView list = (RecyclerView) add.findViewById(R.id.my_recycler_view);
        assertEquals("One", text(list.getChildAt(2), R.id.title));
        // Child 2 is One. Checking it brings the count to Songs(1), and Done appends it after
        // Three.
        list.getChildAt(2).findViewById(R.id.cardView).performClick();
        AppStart.settle(100);
        assertEquals("Songs(1)", text(add, R.id.myTextViewTitle));
        click(add, R.id.myButtonDone);
        assertFalse(add.isShowing());
        assertEquals(Arrays.asList("Three", "One"), texts(rows(), R.id.title));
        assertEquals("2 songs", text(top(), R.id.tv_des));
        // The play-all time is the sum of the two songs: 174000 + 185000 = 359000 ms, which is
        // 5:59.
        assertEquals("Play all (5:59)", text(top(), R.id.myTextViewPlayAll));

        // Delete from a song row inside a playlist removes the song from that playlist only; the
        // stored playlist ends with One alone.
        songMenu(0, R.id.action_song_delete);
        assertEquals(Arrays.asList("One"), texts(rows(), R.id.title));
        click(top(), R.id.miImageButtonBack);
        assertEquals(Arrays.asList("1 song"), texts(rows(), R.id.description));
        assertEquals(Arrays.asList("One"), titles(dao().getSongsInPlaylist(id)));
    }

    @Test
    public void playlistMenuRenamesQueuesCopiesAndDeletes() {
        makePlaylist("Road", "Two", "One");
        makePlaylist("Trip");
        openPlaylist();

        // Renaming follows the same rules as creating: a blank name gives a field error and an
        // existing name gives the duplicate toast. Only a fresh name closes the dialog.
        pageMenu(R.id.action_edit_playlist);
        Dialog edit = ShadowDialog.getLatestDialog();
        name(edit).setText("");
        click(edit, R.id.myButtonSave);
        assertEquals("This field cannot be empty", name(edit).getError().toString());
        name(edit).setText("Trip");
        click(edit, R.id.myButtonSave);
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        name(edit).setText("Drive");
        click(edit, R.id.myButtonSave);
        assertFalse(edit.isShowing());
        assertEquals("Drive", text(top(), R.id.tv_title));
        assertNotNull(dao().findPlaylistByName("Drive"));

        pageMenu(R.id.action_add_all_to_queue);
        // The queue takes the playlist's songs in playlist order.
        assertEquals("2 songs have added to queue", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Two", "One"), titles(PlayQueue.songs));

        pageMenu(R.id.action_add_all_to_playlist);
        Dialog addTo = ShadowDialog.getLatestDialog();
        ((Spinner) addTo.findViewById(R.id.mySpinner)).setSelection(1);
        AppStart.settle(200);
        click(addTo, R.id.myButtonAdd);
        assertEquals(Arrays.asList("Two", "One"), titles(dao().getSongsInPlaylist(playlist("Trip").duration)));

        pageMenu(R.id.action_add_delete_playlist);
        // Confirming the delete pops back to the Playlists page, leaving an empty back stack, and
        // only Trip remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle(300);
        assertNull(dao().findPlaylistByName("Drive"));
        assertEquals(0, main.backStackDepth);
        assertEquals(Arrays.asList("Trip"), texts(rows(), R.id.title));
        // After Drive is gone, the song copied into Trip is held by exactly one playlist.
        assertEquals(1, dao().countPlaylistsWithSong(dao().getSongsInPlaylist(playlist("Trip").duration).get(0).getDuration()));
    }

    @Test
    public void aRenamedPlaylistKeepsItsNameAfterAddSongs() {
        makePlaylist("Road", "Three");
        openPlaylist();
        pageMenu(R.id.action_edit_playlist);
        Dialog edit = ShadowDialog.getLatestDialog();
        name(edit).setText("Drive");
        click(edit, R.id.myButtonSave);

        pageMenu(R.id.action_add_songs);
        Dialog add = ShadowDialog.getLatestDialog();
        ((RecyclerView) add.findViewById(R.id.my_recycler_view)).getChildAt(2).findViewById(R.id.cardView).performClick();
        click(add, R.id.myButtonDone);
        assertEquals("Drive", text(top(), R.id.tv_title));
        click(top(), R.id.miImageButtonBack);
        assertEquals(Arrays.asList("Drive"), texts(rows(), R.id.title));
        assertEquals(Arrays.asList("2 songs"), texts(rows(), R.id.description));
    }

    @Test
    public void heartMarksAndClearsTheCurrentSongAndFavouritesPageRemovesOne() {
        page(R.id.residemenu_item_newly_added);
        // Row 2 of the newly added list is One.
        play(2);
        ImageButton heart = (ImageButton) main.findViewById(R.id.myImageViewFavourite);
        heart.performClick();
        AppStart.settle(100);
        // A marked song shows the filled heart tinted with the activity's accent colour. Clearing
        // it restores the outline with no tint.
        assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(main.accentColor, PorterDuff.Mode.SRC_IN), heart.getColorFilter());
        assertEquals(Arrays.asList("One"), titles(songs().getFavouriteSongs()));

        heart.performClick();
        AppStart.settle(100);
        assertEquals(R.drawable.ic_heart_outline, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertNull(heart.getColorFilter());
        assertTrue(songs().getFavouriteSongs().isEmpty());

        // The third tap marks One again so the Favourites page has a row to delete.
        heart.performClick();
        page(R.id.residemenu_item_favourites);
        assertEquals(Arrays.asList("One"), texts(rows(), R.id.title));
        songMenu(0, R.id.action_song_delete);
        assertTrue(texts(rows(), R.id.title).isEmpty());
        assertTrue(songs().getFavouriteSongs().isEmpty());
    }

    @Test
    public void mostPlayedOrdersByPlaysAndRemovesNewlyAddedListsNewestFirst() {
        ContentValues newer = new ContentValues();
        // MediaStore DATE_ADDED is in seconds. Setting One's value 60 s past now makes it the
        // newest, so the list becomes One, Three, Two.
        newer.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 60);
        main.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, newer,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{"One"});
        page(R.id.residemenu_item_newly_added);
        assertEquals(Arrays.asList("One", "Three", "Two"), texts(rows(), R.id.title));
        assertEquals("Newly added", text(top(), R.id.myTextViewTitle));

        // The plays are Three, Two, One, then Two again. Two leads with 2 plays, and Three and One
        // follow with 1 each, in the order asserted below.
        play(1);
        play(2);
        play(0);
        play(2);
        page(R.id.residemenu_item_most_played);
        assertEquals("Most played", text(top(), R.id.myTextViewTitle));
        assertEquals(Arrays.asList("Two", "Three", "One"), texts(rows(), R.id.title));

        // Delete on the most played page drops the song from play history, leaving two history
        // entries.
        songMenu(0, R.id.action_song_delete);
        assertEquals(Arrays.asList("Three", "One"), texts(rows(), R.id.title));
        assertEquals(2, songs().getHistorySongs().size());
    }

    @Test
    public void shuffleRowPlaysTheListFromARandomSongWithShuffleOn() {
        makePlaylist("Road", "Two", "One");
        openPlaylist();
        // The shuffle row starts playback with shuffle turned on; the queue keeps list order and
        // only the start index is random.
        top().findViewById(R.id.myLayoutShufle).performClick();
        AppStart.settle(500);
        assertPlayingShuffled("Two", "One");

        // Shuffle is switched off first, so the second check shows the row turns it back on
        // itself.
        PlaybackControl.setShuffle(main, false);
        page(R.id.residemenu_item_newly_added);
        main.findViewById(R.id.myLayoutShufle).performClick();
        AppStart.settle(500);
        assertPlayingShuffled("Three", "Two", "One");
    }

    // ---- rules underneath ----

    @Test
    public void aCheckedSongStaysCheckedWhenItsRowIsReboundToAnotherSong() {
        makePlaylist("Road");
        openPlaylist();
        pageMenu(R.id.action_add_songs);
        Dialog add = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) add.findViewById(R.id.my_recycler_view);
        // Checks row 0 (Three) before the row's holder is reused.
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        // the row is recycled for the unchecked song below it, as a scroll does
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        click(add, R.id.myButtonDone);
        assertEquals(Arrays.asList("Three"), titles(dao().getSongsInPlaylist(playlist("Road").duration)));
    }

    @Test
    public void listsReloadingWithFewerRowsStayConsistentUnderAScroll() {
        // Fifteen playlists and fifteen favourite songs, more than fit on screen, so the scrolls
        // below touch rows that are not yet laid out.
        for (int i = 0; i < 15; i++) {
            dao().addPlaylist("P" + i);
            TrackDetails song = new TrackDetails();
            // Each song gets a path through setGenre and a title through setArtist. These are the
            // fields the song with path f14 is deleted by and the titles are read from.
            song.setGenre("/sdcard/Music/f" + i + ".mp3");
            song.setArtist("F" + i);
            song.setFavorite(true);
            songs().saveSong(song);
        }
        page(R.id.residemenu_item_favourites);
        // Removing one favourite and signalling the change starts a reload that yields 14 rows
        // where 15 were shown.
        songs().deleteSongByPath("/sdcard/Music/f14.mp3");
        main.onFavouritesOrHistoryChanged();
        // the scroll comes right after the reload's result
        shadowOf(Looper.getMainLooper()).runOneTask();
        rows().scrollBy(0, 10000);
        AppStart.settle(100);
        assertEquals(14, rows().getAdapter().getItemCount());

        page(R.id.residemenu_item_playlists);
        List<Runnable> queries = new ArrayList<>();
        // AsyncTask work is collected instead of run, so any reload started by the dialog finishes
        // only after the next scroll.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        click(top(), R.id.myButtonAddPlaylist);
        click(ShadowDialog.getLatestDialog(), R.id.myButtonCancel);
        rows().scrollBy(0, 10000);
        queries.forEach(Runnable::run);
        AppStart.settle(100);
        // Once the held queries run, the list must show all 15 playlists.
        assertEquals(15, rows().getAdapter().getItemCount());
    }

    @Test
    public void clearingAFavouriteKeepsWhatHistoryOrAPlaylistStillHolds() {
        // Road holds Two, so Two is still in a playlist when it leaves favourites.
        long id = makePlaylist("Road", "Two");
        page(R.id.residemenu_item_newly_added);
        ImageButton heart = (ImageButton) main.findViewById(R.id.myImageViewFavourite);
        // Row 0 is Three. Marking and then clearing it must keep its play history entry.
        play(0);
        heart.performClick();
        heart.performClick();
        assertEquals(Arrays.asList("Three"), titles(songs().getHistorySongs()));
        // Three is marked again, then Two (row 1) is played and marked, giving two favourites that
        // are both in history.
        heart.performClick();
        play(1);
        heart.performClick();
        AppStart.settle(100);

        page(R.id.residemenu_item_most_played);
        // Removing Three from most played clears only its history entry; it stays a favourite.
        songMenu(texts(rows(), R.id.title).indexOf("Three"), R.id.action_song_delete);
        assertEquals(Arrays.asList("Two"), titles(songs().getHistorySongs()));
        page(R.id.residemenu_item_favourites);
        assertEquals(Arrays.asList("Two", "Three"), texts(rows(), R.id.title));

        // Removing Two from favourites leaves it in Road and leaves Three as the only favourite.
        songMenu(texts(rows(), R.id.title).indexOf("Two"), R.id.action_song_delete);
        assertEquals(Arrays.asList("Three"), titles(songs().getFavouriteSongs()));
        assertEquals(Arrays.asList("Two"), titles(dao().getSongsInPlaylist(id)));
    }

    @Test
    public void playingAFavouriteAgainFromAFreshListKeepsItFavourite() {
        page(R.id.residemenu_item_newly_added);
        play(2);
        ImageButton heart = (ImageButton) main.findViewById(R.id.myImageViewFavourite);
        heart.performClick();
        // Going to another page and back rebuilds the newly added list, so One is played again
        // from freshly loaded song objects.
        page(R.id.residemenu_item_most_played);
        page(R.id.residemenu_item_newly_added);
        play(0);
        // Plays Three, then One again; One must still count as a favourite and show the filled
        // heart.
        play(2);
        assertEquals(Arrays.asList("One"), titles(songs().getFavouriteSongs()));
        assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quotedNamesAreFoundAndCancelledDeleteKeepsThePlaylist() {
        page(R.id.residemenu_item_playlists);
        click(top(), R.id.myButtonAddPlaylist);
        Dialog create = ShadowDialog.getLatestDialog();
        // A name with single quotes must be stored, then found again by the duplicate check, and
        // listed once.
        name(create).setText("Rock 'n' Roll");
        click(create, R.id.myButtonCreate);
        click(top(), R.id.myButtonAddPlaylist);
        name(create).setText("Rock 'n' Roll");
        click(create, R.id.myButtonCreate);
        assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Rock 'n' Roll"), texts(rows(), R.id.title));

        row(0).findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
        assertEquals("0 song", text(top(), R.id.tv_des));
        pageMenu(R.id.action_add_all_to_queue);
        // An empty playlist gives a toast instead of queueing anything.
        assertEquals("No song to add", ShadowToast.getTextOfLatestToast());
        pageMenu(R.id.action_add_delete_playlist);
        // Cancelling the delete keeps the playlist and leaves its page open, one entry deep on the
        // back stack.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.settle(100);
        assertNotNull(dao().findPlaylistByName("Rock 'n' Roll"));
        assertEquals(1, main.backStackDepth);
    }

    // ---- helpers ----

    private void assertPlayingShuffled(String... list) {
        assertTrue(PlaybackControl.isShuffle(main));
        assertTrue(PlaybackControl.isPlaying(main));
        assertEquals(Arrays.asList(list), titles(PlayQueue.songs));
        int index = PlaybackControl.getCurrentIndex(main);
        assertTrue(index >= 0 && index < list.length);
        // Playback must have started the service.
        assertNotNull(AppStart.service);
        assertEquals(list[index], text(main.findViewById(R.id.myPlayerTitle), 0));
    }

    /** A stored playlist holding the device songs of these titles, in this order. */
    private long makePlaylist(String name, String... titles) {
        // Titles are placed in argument order: each one scans the loaded songs for a match. A
        // title with no match adds nothing, and one matching several songs adds each of them.
        long id = dao().addPlaylist(name);
        for (String title : titles) {
            for (TrackDetails song : MusicLoader.loadSongs(main, true)) {
                if (song.getArtist().equals(title)) {
                    // saveSong stores the song and returns the id that the playlist entry refers
                    // to.
                    dao().addSongToPlaylist(id, songs().saveSong(song));
                }
            }
        }
        return id;
    }

    private PlaylistDao dao() {
        return PlaylistDao.getInstance(main);
    }

    private SongDao songs() {
        return SongDao.getInstance(main);
    }

    private SyncRecord playlist(String name) {
        return dao().findPlaylistByName(name);
    }

    /** Opens the first playlist of the Playlists page. */
    private void openPlaylist() {
        page(R.id.residemenu_item_playlists);
        row(0).findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
    }

    private void page(int menuItem) {
        // The reside menu is opened first, then the item is tapped; the settle lets the new page's
        // list load.
        main.resideMenu.openMenu();
        main.resideMenu.findViewById(menuItem).performClick();
        AppStart.settle(400);
    }

    /** The fragment on top of content_frame. */
    private View top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private RecyclerView rows() {
        return (RecyclerView) top().findViewById(R.id.my_recycler_view);
    }

    /**
     * The index counts attached children on screen, not adapter positions.
     */
    private View row(int i) {
        return rows().getChildAt(i);
    }

    private void play(int i) {
        // Tapping a song's card starts playing it, and the settle lets playback and history
        // updates finish.
        row(i).findViewById(R.id.cardView).performClick();
        AppStart.settle(400);
    }

    private void songMenu(int i, int item) {
        row(i).findViewById(R.id.overflow).performClick();
        AppStart.settle(100);
        // The overflow tap opens the song's popup, and Menus.pick selects the given item in it.
        Menus.pick(item);
    }

    private void pageMenu(int item) {
        // The page's action button opens its popup, and Menus.pick selects the given item.
        click(top(), R.id.myButtonAction);
        Menus.pick(item);
    }

    /** Taps the item of the popup menu on screen. */
    private static void click(Dialog dialog, int id) {
        // Searches the dialog's whole window, so buttons anywhere in its layout can be found.
        click(dialog.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Every tap settles for 300 ms so dialogs, toasts and database work finish before the next
        // assertion.
        AppStart.settle(300);
    }

    private static EditText name(Dialog dialog) {
        return (EditText) dialog.findViewById(R.id.myEditTextPlaylistName);
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // An id of 0 reads the given view itself, as assertPlayingShuffled does for the player
        // title.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    /** The text of view id in each row of the list. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    /**
     * The title is read from getArtist, the field in which these tests keep song titles.
     */
    private static List<String> titles(List<TrackDetails> songs) {
        List<String> out = new ArrayList<>();
        for (TrackDetails song : songs) {
            out.add(song.getArtist());
        }
        return out;
    }
}

/*
 * Drives the home music page of a launched MainActivity through its type menu (album, artist,
 * songs, genre, composer), the detail lists that group rows open, the shuffle control and the
 * search page. Each test prepares the device and an empty play queue, adds songs through AppStart,
 * launches, then acts only through views, popup menus picked with Menus, and back taps, calling
 * AppStart.settle after each step. Small helpers find the home MusicFragment, the topmost fragment
 * and their lists, and read row texts in the order the lists lay them out.
 */
package com.pelnotra.zenui.asusmusic;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.fragment.MusicFragment;
import com.pelnotra.zenui.asusmusic.fragment2.DetailFragment;
import com.pelnotra.zenui.asusmusic.fragment2.SearchFragment;
import com.pelnotra.zenui.asusmusic.host.AppStart;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Set by start() and replaced when a test builds a fresh activity itself.
     */
    private MainActivity main;

    @Before
    public void device() {
        AppStart.prepareDevice();
        // PlayQueue.songs is a static list shared by every test, so each test starts from a new
        // empty one; the search test also adds to it directly.
        PlayQueue.songs = new ArrayList<>();
    }

    /** Four songs whose albums, artists, genres and composers all group them differently. */
    private void library() throws Exception {
        // Groups: albums First {One, Two} and Second {Three, Four}; artists Ann {One, Three} and
        // Ben {Two, Four}; composers Carl {One, Four} and Dora {Two, Three}; genres Pop {One},
        // Rock {Two, Three} and Jazz {Four}. Lengths are in ms.
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", "Carl", "Pop", 185000);
        AppStart.addSong("/sdcard/Music/two.mp3", "Two", "Ben", "First Album", "Dora", "Rock", 201000);
        AppStart.addSong("/sdcard/Music/three.mp3", "Three", "Ann", "Second Album", "Dora", "Rock", 174000);
        AppStart.addSong("/sdcard/Music/four.mp3", "Four", "Ben", "Second Album", "Carl", "Jazz", 240000);
        start();
    }

    private void start() throws Exception {
        main = (MainActivity) AppStart.launch();
    }

    @Test
    public void typeMenuSwitchesTheHomeListAndIsKeptOverARestart() throws Exception {
        library();
        // The home page opens on the album type.
        assertEquals("Album", title());
        // Rows read as title and description pairs, with the groups in alphabetical order.
        assertRows("First Album", "2 songs", "Second Album", "2 songs");

        chooseType(R.id.action_artist);
        assertEquals("Artist", title());
        assertRows("Ann", "2 songs", "Ben", "2 songs");
        chooseType(R.id.action_genres);
        // Three genres: Jazz and Pop hold one song each, shown as "1 song".
        assertRows("Jazz", "1 song", "Pop", "1 song", "Rock", "2 songs");
        chooseType(R.id.action_songs);
        assertEquals("Songs", title());
        // The songs type has one row per song, so only the count is checked here.
        assertEquals(4, list(home()).getAdapter().getItemCount());
        chooseType(R.id.action_composer);
        assertEquals("Composer", title());
        assertRows("Carl", "2 songs", "Dora", "2 songs");

        // the current type again: nothing is reloaded
        RecyclerView.Adapter before = list(home()).getAdapter();
        // Picking the type already shown keeps the very same adapter object, which assertSame
        // checks.
        chooseType(R.id.action_composer);
        assertSame(before, list(home()).getAdapter());

        // a new MainActivity shows the stored type
        main.finish();
        // A new activity built after finish() can only know the type from what was stored.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(500);
        // The stored type for composer is 4, the same number DetailFragment gets as TYPE for a
        // composer row.
        assertEquals(4, PlaybackControl.getMusicType(main));
        assertEquals("Composer", title());
        assertRows("Carl", "2 songs", "Dora", "2 songs");
    }

    @Test
    public void eachGroupRowOpensItsOwnSongsAndBackReturnsHome() throws Exception {
        library();
        // album 0, artist 1, genre 3, composer 4: the first row of each
        openRow(0);
        // Play all sums the lengths: One 185000 plus Two 201000 is 386000 ms, shown as 6:26.
        assertDetail(0, "First Album", "2 songs", "Play all (6:26)", "One", "Two");
        back();
        chooseType(R.id.action_artist);
        openRow(0);
        // Ann holds One and Three: 185000 + 174000 = 359000 ms, shown as 5:59.
        assertDetail(1, "Ann", "2 songs", "Play all (5:59)", "One", "Three");
        back();
        chooseType(R.id.action_genres);
        // Row 1 because the genre rows run Jazz, Pop, Rock; Pop holds One alone, 185000 ms, 3:05.
        openRow(1);
        assertDetail(3, "Pop", "1 song", "Play all (3:05)", "One");
        back();
        chooseType(R.id.action_composer);
        openRow(0);
        // Carl holds Four 240000 and One 185000, 425000 ms, 7:05; the detail lists its songs
        // alphabetically, Four before One.
        assertDetail(4, "Carl", "2 songs", "Play all (7:05)", "Four", "One");
        // Here the system back, not the page's back button, leaves the detail; the depth returns
        // to 0 and the home page, still on composer, is on top again.
        main.onBackPressed();
        AppStart.settle(500);
        assertEquals(0, main.backStackDepth);
        assertSame(home(), top());
        assertRows("Carl", "2 songs", "Dora", "2 songs");
    }

    @Test
    public void songListShowsEveryFileWithTheTotalLengthAndShuffles() throws Exception {
        library();
        chooseType(R.id.action_songs);
        View page = home().getView();
        // All four songs last 800000 ms together, shown as 13:20.
        assertTrue(AppStart.texts(main).containsAll(Arrays.asList("Play all (13:20)", "Four", "Three", "Two", "One")));
        View shuffle = page.findViewById(R.id.myLayoutShufle);
        assertTrue(shuffle.isShown());
        assertTrue(shuffle.isEnabled());

        // Shuffle queues the whole list: four entries, the shuffle flag set, getHidden true on
        // each entry, and the playback service started.
        shuffle.performClick();
        AppStart.settle(500);
        assertEquals(4, PlayQueue.songs.size());
        assertTrue(PlaybackControl.isShuffle(main));
        for (TrackDetails song : PlayQueue.songs) {
            assertTrue(song.getHidden());
        }
        assertNotNull(AppStart.service);
    }

    @Test
    public void searchListsMatchesUnderHeadersAndOpensOrPlaysThem() throws Exception {
        library();
        SearchFragment search = openSearch();
        type(search, "o");
        // no artist holds an "o": its header is left out
        assertEquals(Arrays.asList("Songs", "Four", "One", "Two", "Album", "Second Album", "Composer", "Dora"), titles(search.songs));
        // Row 2 is One: row 0 is the Songs header and row 1 is Four.
        Spanned one = (Spanned) rowTitle(search, 2).getText();
        ForegroundColorSpan[] marks = one.getSpans(0, one.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The lower-case query marks the capital O of One with a single span, so matching ignores
        // case.
        assertEquals("O", one.subSequence(one.getSpanStart(marks[0]), one.getSpanEnd(marks[0])).toString());
        // Both colours are forced opaque before comparing, so only the RGB of the accent colour
        // has to agree.
        assertEquals(main.accentColor | 0xFF000000, marks[0].getForegroundColor() | 0xFF000000);

        // artist, album and composer rows open their lists over the search
        String[][] groups = {{"ann", "1", "One", "Three"}, {"second", "0", "Four", "Three"}, {"dora", "4", "Three", "Two"}};
        for (String[] group : groups) {
            type(search, group[0]);
            assertEquals(2, search.songs.size());
            tapRow(search, 1);
            DetailFragment detail = (DetailFragment) top();
            assertEquals(Integer.parseInt(group[1]), detail.getArguments().getInt("TYPE"));
            assertEquals(Arrays.asList(group[2], group[3]), titles(detail.songs));
            back();
            // Back from the detail returns to the search page, not home.
            assertSame(search, top());
        }

        // clearing the text empties the list
        type(search, "");
        assertEquals(0, list(search, R.id.myRecycleView).getAdapter().getItemCount());

        // a song row plays that song alone and closes the search
        type(search, "two");
        // The queue holds the search entries before the tap, so the check below shows the tap
        // replaces the queue rather than adding to it.
        PlayQueue.songs.addAll(search.songs);
        tapRow(search, 1);
        AppStart.settle(500);
        // Only Two is left, at index 0, and the search page is gone with no back stack.
        assertEquals(Arrays.asList("Two"), titles(PlayQueue.songs));
        assertEquals(0, PlaybackControl.getCurrentIndex(main));
        assertEquals(0, main.backStackDepth);
        assertSame(home(), top());
        assertNotNull(AppStart.service);
    }

    @Test
    public void clearingTheSearchBeforeItsResultsArriveLeavesTheListEmpty() throws Exception {
        library();
        SearchFragment search = openSearch();
        List<Runnable> searches = new ArrayList<>();
        // Robolectric's AsyncTask executor is replaced by a list, so the search tasks started by
        // typing wait until both queries have been set.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        type(search, "o");
        type(search, "");
        // The results for o arrive only after the query was cleared, and they must not fill the
        // list.
        searches.forEach(Runnable::run);
        AppStart.settle(100);
        assertEquals(0, list(search, R.id.myRecycleView).getAdapter().getItemCount());
    }

    @Test
    public void emptyLibraryShowsTheEmptyMessageOnEveryPage() throws Exception {
        // start() with no addSong launches over an empty library.
        start();
        String empty = main.getString(R.string.empty_list);
        // For every type the empty message shows, the list has no rows and the shuffle control is
        // hidden and disabled.
        for (int type : new int[]{R.id.action_artist, R.id.action_songs, R.id.action_genres, R.id.action_composer, R.id.action_album}) {
            chooseType(type);
            assertTrue(AppStart.texts(main).contains(empty));
            assertEquals(0, list(home()).getAdapter().getItemCount());
            View shuffle = home().getView().findViewById(R.id.myLayoutShufle);
            assertFalse(shuffle.isShown());
            assertFalse(shuffle.isEnabled());
        }
    }

    @Test
    public void aGroupedPageAfterAnEmptyOneHasNoMessageOverItsRows() throws Exception {
        // The only song has no composer, so the composer page is empty while the album page has
        // one group.
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", null, "Pop", 185000);
        start();
        String empty = main.getString(R.string.empty_list);
        chooseType(R.id.action_composer);
        assertTrue(AppStart.texts(main).contains(empty));
        chooseType(R.id.action_album);
        // Going from the empty composer page to albums must take the empty message away.
        assertFalse(AppStart.texts(main).contains(empty));
        openRow(0);
        assertDetail(0, "First Album", "1 song", "Play all (3:05)", "One");
    }

    @Test
    public void quotedNamesAreSearchedAsValuesAndOnlyMusicWithAComposerIsListed() throws Exception {
        // Apostrophes in a title and a composer check that quotes are matched as part of the
        // value; Blue has no composer.
        AppStart.addSong("/sdcard/Music/a.mp3", "Rock'n'Roll", "Ann", "First Album", "Dan O'Neil", "Pop", 60000);
        AppStart.addSong("/sdcard/Music/b.mp3", "Blue", "Ann", "First Album", null, "Pop", 60000);
        ContentValues tone = new ContentValues();
        tone.put(MediaStore.Audio.Media.DATA, "/system/media/ding.ogg");
        tone.put(MediaStore.Audio.Media.TITLE, "Ding");
        tone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        // Inserted straight into MediaStore with IS_MUSIC 0, so it exists on the device but must
        // stay out of the lists.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tone);
        start();

        chooseType(R.id.action_composer);
        // Only Dan O'Neil forms a composer group; Blue, without a composer, adds none.
        assertRows("Dan O'Neil", "1 song");
        chooseType(R.id.action_songs);
        // Song rows read title then artist; Ding is absent and Blue comes before Rock'n'Roll.
        assertRows("Blue", "Ann", "Rock'n'Roll", "Ann");

        SearchFragment search = openSearch();
        type(search, "d");
        // Only the composer name holds a d.
        assertEquals(Arrays.asList("Composer", "Dan O'Neil"), titles(search.songs));
        type(search, "'n");
        // The query 'n, quote included, matches Rock'n'Roll and Dan O'Neil.
        assertEquals(Arrays.asList("Songs", "Rock'n'Roll", "Composer", "Dan O'Neil"), titles(search.songs));
        // Row 3 is Dan O'Neil, after the Songs header, Rock'n'Roll and the Composer header.
        tapRow(search, 3);
        assertEquals(Arrays.asList("Rock'n'Roll"), titles(((DetailFragment) top()).songs));
        back();
        type(search, "x'");
        // A query with no match gives no entries at all, not even headers.
        assertEquals(0, search.songs.size());
    }

    // ---- helpers

    private SearchFragment openSearch() {
        // The search button on the home page pushes SearchFragment on top.
        home().getView().findViewById(R.id.myButtonSearch).performClick();
        AppStart.settle(300);
        return (SearchFragment) top();
    }

    private static void type(SearchFragment search, String query) {
        // The text is set without submitting it, as typing would.
        search.searchView.setQuery(query, false);
        AppStart.settle(300);
    }

    private static TextView rowTitle(SearchFragment search, int position) {
        // Takes the laid-out child at position, so position counts rows on screen, header rows
        // included.
        return (TextView) list(search, R.id.myRecycleView).getChildAt(position).findViewById(R.id.title);
    }

    private static void tapRow(SearchFragment search, int position) {
        list(search, R.id.myRecycleView).getChildAt(position).findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
    }

    /**
     * Collects getArtist() of each entry; the expected lists hold song titles and header labels.
     */
    private static List<String> titles(List<TrackDetails> songs) {
        List<String> titles = new ArrayList<>();
        for (TrackDetails song : songs) {
            titles.add(song.getArtist());
        }
        return titles;
    }

    private MusicFragment home() {
        // The home page may lie under a detail or search page, so all fragments are searched; null
        // when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicFragment) {
                return (MusicFragment) f;
            }
        }
        return null;
    }

    private Fragment top() {
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top.
        return all.get(all.size() - 1);
    }

    private static RecyclerView list(Fragment f) {
        return list(f, R.id.my_recycler_view);
    }

    private static RecyclerView list(Fragment f, int id) {
        return (RecyclerView) f.getView().findViewById(id);
    }

    private String title() {
        return ((TextView) home().getView().findViewById(R.id.myTextViewTitle)).getText().toString();
    }

    private void chooseType(int id) {
        // Opens the type popup from the title bar, then picks the item through Menus.
        home().getView().findViewById(R.id.myTitleLayout).performClick();
        Menus.pick(id);
    }

    private void assertRows(String... texts) {
        RecyclerView list = list(home());
        List<String> shown = new ArrayList<>();
        // Reads only laid-out children, each as its title then its description, so expected texts
        // are given in pairs.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            shown.add(((TextView) row.findViewById(R.id.description)).getText().toString());
        }
        assertEquals(Arrays.asList(texts), shown);
    }

    private void openRow(int position) {
        list(home()).getChildAt(position).findViewById(R.id.cardView).performClick();
        AppStart.settle(300);
    }

    private void back() {
        // Taps the top page's own back button rather than the system back.
        top().getView().findViewById(R.id.miImageButtonBack).performClick();
        AppStart.settle(500);
    }

    private void assertDetail(int type, String title, String count, String playAll, String... songs) {
        // Checks the detail on top: its TYPE argument, header texts, song list and that shuffle is
        // enabled.
        DetailFragment detail = (DetailFragment) top();
        assertEquals(type, detail.getArguments().getInt("TYPE"));
        View page = detail.getView();
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(count, ((TextView) page.findViewById(R.id.tv_des)).getText().toString());
        assertEquals(playAll, ((TextView) page.findViewById(R.id.myTextViewPlayAll)).getText().toString());
        assertEquals(Arrays.asList(songs), titles(detail.songs));
        assertTrue(page.findViewById(R.id.myLayoutShufle).isEnabled());
    }
}

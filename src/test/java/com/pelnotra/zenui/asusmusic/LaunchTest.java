/*
 * Launches the app through AppStart over a three-song library and checks that the launcher opens
 * MainActivity on the home page, whose album grid has one row per album with a song count under
 * it.
 */
package com.pelnotra.zenui.asusmusic;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.zenui.asusmusic.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensTheHomePageWithTheAlbumGrid() throws Exception {
        // The device is prepared before any song is added, so the library holds exactly these
        // three.
        AppStart.prepareDevice();
        AppStart.addSong("/sdcard/Music/one.mp3", "One", "Ann", "First Album", "Carl", "Pop", 185000);
        AppStart.addSong("/sdcard/Music/two.mp3", "Two", "Ann", "First Album", "Carl", "Pop", 201000);
        AppStart.addSong("/sdcard/Music/three.mp3", "Three", "Ben", "Second Album", "Dora", "Rock", 174000);

        Activity activity = AppStart.launch();

        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        // Page 0 is the home music page.
        assertEquals(0, main.currentPage);
        RecyclerView grid = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.my_recycler_view);
        // One and Two share First Album, so three songs make two grid rows.
        assertEquals(2, grid.getAdapter().getItemCount());
        // A count of two reads "2 songs" and a count of one reads "1 song".
        assertTrue(AppStart.texts(main).containsAll(java.util.Arrays.asList("First Album", "2 songs", "Second Album", "1 song")));
    }
}

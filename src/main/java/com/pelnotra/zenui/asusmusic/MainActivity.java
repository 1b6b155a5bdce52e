/*
 * Hosts the main screen. A side menu picks one of five pages, and each page replaces the last one
 * in content_frame. Song-list and search screens are added on top of the current page and pushed
 * on the fragment back stack. showPage clears every stacked screen before it swaps pages.
 * openSongList and openSearch each push one screen, and popStackedScreen or the back key removes
 * one, so backStackDepth always matches the stacked count. A theme broadcast recreates the
 * activity, and data-change callbacks from the parent activity reload only the page being shown.
 */
package com.pelnotra.zenui.asusmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.callbacks.OnFinishListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnSelectListener;
import com.pelnotra.zenui.asusmusic.callbacks.OnVolumeListener;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.dialog.DialogHelper;
import com.pelnotra.zenui.asusmusic.dialog.EditPlaylistDialog;
import com.pelnotra.zenui.asusmusic.fragment.FavouriteFragment;
import com.pelnotra.zenui.asusmusic.fragment.MusicFragment;
import com.pelnotra.zenui.asusmusic.fragment.PlaylistFragment;
import com.pelnotra.zenui.asusmusic.fragment2.DetailFragment;
import com.pelnotra.zenui.asusmusic.fragment2.SearchFragment;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.name.pac.Fin;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;

import mansuite.ads.ad.AdLoader;
import mansuite.ads.helper.AdHelper;
import mansuite.ads.view.FbAdsView;

public class MainActivity extends NowPlayingActivity {

    private MainActivity activity;
    /**
     * Index of the page in content_frame: 0 home, 1 playlists, 2 to 4 favourite lists with TYPE 0,
     * 2 and 1. It starts at -1 so the first showPage(0) is not skipped as already shown.
     */
    public int currentPage = -1;
    private MusicFragment homeFragment;
    public ResideMenu resideMenu;
    private FragmentTransaction transaction;
    private PlaylistFragment playlistFragment;
    public long playlistId;

    private FavouriteFragment favouriteFragment;
    private SearchFragment searchFragment;

    /**
     * Number of entries on the fragment back stack: those this activity pushed, and those restored
     * with a recreated activity. Every addToBackStack adds one and every popBackStack here takes
     * one, so it must stay in step with the fragment manager.
     */
    public int backStackDepth = 0;

    private PlaylistDao playlistManager;
    EditPlaylistDialog editPlaylistDialog;

    AdLoader adLoader;
    FbAdsView adsView;

    DetailFragment songListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and setContentView, so whatever it sets on the activity
        // is in place before the layout is inflated.
        applySavedTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Fin.bit(this);

        activity = this;

        // A stored theme of -1 is treated as none chosen yet, and theme 0 is written in its place.
        if (PlaybackControl.getTheme(this) == -1) {
            PlaybackControl.setTheme(this, 0);
        }

        // A stored quantity of 0 or less becomes 30, which is one of the values the settings
        // spinner offers.
        if (PlaybackControl.getQuantity(this) <= 0) {
            PlaybackControl.setQuantity(this, 30);
        }

        if (PlaybackControl.getSortOrder(this) == -1) {
            PlaybackControl.setSortOrder(context, 0);
        }

        playlistManager = PlaylistDao.getInstance(this);
        // PlayQueue.songs is reached through the class, so it is static and shared. It is created
        // once so later code can add songs without a null check.
        if (PlayQueue.songs == null) {
            PlayQueue.songs = new ArrayList<>();
        }
        // initViews builds resideMenu, which showPage uses, so it must run before showPage(0).
        initViews();
        // A recreated activity gets back the stacked screens the fragment manager restored, so
        // showPage(0) pops them too.
        backStackDepth = fragmentManager.getBackStackEntryCount();
        showPage(0);
        // SettingActivity sends this action after a theme change, and themeReceiver then recreates
        // this screen. onDestroy unregisters it, which keeps each register paired with one
        // unregister.
        registerReceiver(themeReceiver, new IntentFilter("com.pelnotra.zenui.asusmusic.UPDATE_THEME"));
        editPlaylistDialog = new EditPlaylistDialog(this);
        // The string the dialog returns becomes the title of the song list opened last, if any was
        // opened.
        editPlaylistDialog.setListener(new OnSelectListener() {
            @Override
            public void onSelect(String data) {
                if (songListFragment != null) {
                    songListFragment.setTitle(data);
                }
            }
        });

        // Runs updatePanelVisibility once, one second after creation.
        delayHandler.postDelayed(emptyRunnable, 1000);
    }

    Handler delayHandler = new Handler();
    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
            updatePanelVisibility();
        }
    };

    private void updatePanelVisibility() {

    }

    @Override
    protected void initViews() {
        // The parent's views are set up first, then the side menu is attached over them.
        super.initViews();
        setUpResideMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs when themeReceiver triggers recreate, so a new receiver can be registered
        // by the next onCreate.
        unregisterReceiver(themeReceiver);
    }

    /**
     * Builds the side menu. Item positions 0 to 4 are the same indices showPage and currentPage use.
     */
    private void setUpResideMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.bg_left_menu);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(resideMenuListener);
        resideMenu.setScaleValue(0.8f);
        // Swiping the menu open starts enabled. onPanelStateChanged turns it off while the player
        // panel is fully expanded.
        resideMenu.setDisable(false);
        resideMenu.setOnMenuItemClick(new OnVolumeListener() {
            @Override
            public void onVolume(int position) {
                resideMenu.closeMenu();
                // 5 opens the settings, 6 shares the app, the rest are pages
                if (position == 5 || position == 6) {
                    if (position == 5) {
                        // Both actions start 200 ms after the menu closes. Any pending post is
                        // removed first, so several quick taps start the action only once.
                        settingsHandler.removeCallbacks(openSettingsRunnable);
                        settingsHandler.postDelayed(openSettingsRunnable, 200);
                    } else {
                        shareHandler.removeCallbacks(shareRunnable);
                        shareHandler.postDelayed(shareRunnable, 200);
                    }
                } else {
                    showPage(position);
                }
            }
        });
        // Marks item 0 as selected to match the showPage(0) that onCreate runs.
        resideMenu.setlectItem(0);
    }


    /**
     * Pages 2 to 4 share favouriteFragment and page 0 uses homeFragment, while page 1 gets no
     * refresh here. songListFragment is refreshed whatever the page, because it can sit on top of
     * any page. The field is never cleared, so it still refers to the last detail screen after
     * that screen is popped.
     */
    public void refreshVisiblePage() {
        if (currentPage == 2 || currentPage == 4 || currentPage == 3) {
            if (favouriteFragment != null) {
                favouriteFragment.refresh();
            }
        } else if (currentPage == 0) {
            if (homeFragment != null) {
                homeFragment.refreshAdapter();
            }
        }
        if (songListFragment != null) {
            songListFragment.refreshAdapter();
        }
    }

    Handler settingsHandler = new Handler();
    Runnable openSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            openSettings();
        }
    };

    Handler shareHandler = new Handler();
    Runnable shareRunnable = new Runnable() {
        @Override
        public void run() {
            // The shared text is the share string followed by application_url with this app's
            // package name appended.
            AppUtils.shareText(MainActivity.this, getString(R.string.share), getString(R.string.application_url) + getPackageName());
        }
    };

    /**
     * If the page asked for is already shown, only the menu is reset. Otherwise each branch pops
     * every stacked screen and then replaces content_frame with a new fragment, so each visit
     * starts fresh. For example, with two screens stacked on page 0, showPage(2) pops twice (depth
     * 2 → 1 → 0) and then shows FavouriteFragment with TYPE 0. popBackStack and commit both queue
     * their work, and the queue keeps that order, so the pops happen before the replace. Pages 1
     * to 4 report the change to AdHelper, but page 0 does not. A position outside 0 to 4 only
     * changes currentPage.
     */
    private void showPage(int position) {
        resideMenu.resetMenu();
        if (currentPage != position) {
            currentPage = position;
            if (position == 0) {
                if (backStackDepth != 0) {
                    do {
                        fragmentManager.popBackStack();
                        backStackDepth--;
                    } while (backStackDepth != 0);
                }
                transaction = fragmentManager.beginTransaction();
                homeFragment = new MusicFragment();
                transaction.replace(R.id.content_frame, homeFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
            } else if (position == 1) {
                if (backStackDepth != 0) {
                    do {
                        fragmentManager.popBackStack();
                        backStackDepth--;
                    } while (backStackDepth != 0);
                }
                transaction = fragmentManager.beginTransaction();
                playlistFragment = new PlaylistFragment();
                transaction.replace(R.id.content_frame, playlistFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                AdHelper.onScreenChanged(this);
            } else if (position == 2) {
                if (backStackDepth != 0) {
                    do {
                        fragmentManager.popBackStack();
                        backStackDepth--;
                    } while (backStackDepth != 0);
                }
                transaction = fragmentManager.beginTransaction();
                favouriteFragment = new FavouriteFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 0);
                favouriteFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, favouriteFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                AdHelper.onScreenChanged(this);
            } else if (position == 3) {
                if (backStackDepth != 0) {
                    do {
                        fragmentManager.popBackStack();
                        backStackDepth--;
                    } while (backStackDepth != 0);
                }
                transaction = fragmentManager.beginTransaction();
                favouriteFragment = new FavouriteFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 2);
                favouriteFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, favouriteFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                AdHelper.onScreenChanged(this);
            } else if (position == 4) {
                if (backStackDepth != 0) {
                    do {
                        fragmentManager.popBackStack();
                        backStackDepth--;
                    } while (backStackDepth != 0);
                }
                transaction = fragmentManager.beginTransaction();
                favouriteFragment = new FavouriteFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 1);
                favouriteFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, favouriteFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();

                AdHelper.onScreenChanged(this);
            }

        }
    }

    /**
     * The list is added on top of the current page rather than replacing it, so popping it brings
     * that page back unchanged. id is kept in playlistId because the edit and delete popup actions
     * read it later. The keyboard of an open search is hidden first. The arguments go under the
     * keys TYPE, TITLE, ID and THUMB.
     */
    public void openSongList(final int type, String title, final long id, String imageSrc) {
        if (searchFragment != null) {
            if (searchFragment.searchView != null) {
                AppUtils.hideKeyboard(this, searchFragment.searchView);
            }
        }
        playlistId = id;
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        bundle.putString("TITLE", title);
        bundle.putLong("ID", id);
        bundle.putString("THUMB", imageSrc);
        songListFragment = new DetailFragment();
        songListFragment.setArguments(bundle);
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, songListFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        // Must match the addToBackStack above. showPage and popStackedScreen pop by this count.
        backStackDepth++;
    }

    /**
     * Opens the search screen over the current page. searchFragment keeps it so its keyboard can
     * be hidden later.
     */
    public void openSearch() {
        searchFragment = new SearchFragment();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, searchFragment).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        // Matches the addToBackStack above, just as openSongList does.
        backStackDepth++;
    }

    private ResideMenu.OnMenuListener resideMenuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void closeMenu() {
        }

        @Override
        public void openMenu() {
        }

    };

    @Override
    public void refreshAdapters() {
        // The parent refreshes first, then only the page now shown is refreshed.
        super.refreshAdapters();
        refreshVisiblePage();
    }

    /**
     * menuType picks the menu: 0 main, 1 detail, 2 playlist detail. Any other value inflates
     * nothing.
     */
    public void showPopupMenu(View view, int menuType) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        if (menuType == 1) {
            inflater.inflate(R.menu.menu_action_main_detail, popup.getMenu());
        } else if (menuType == 0) {
            inflater.inflate(R.menu.menu_action_main, popup.getMenu());
        } else if (menuType == 2) {
            inflater.inflate(R.menu.menu_action_playlist_detail, popup.getMenu());
        }
        // One MenuClickListener type handles the items of all three menus, and each popup gets its
        // own instance.
        popup.setOnMenuItemClickListener(new MenuClickListener());
        popup.show();
    }

    public void confirmDeletePlaylist(final long id) {
        // deletePlaylist runs only from the Agree button. Cancel runs an empty listener.
        DialogHelper.showConfirmDialog(this, "Are you sure want to delete playlist?", "Delete playlist", "Agree", "Cancel", new OnFinishListener() {
            @Override
            public void onFinish() {
                deletePlaylist(id);
            }
        }, new OnFinishListener() {
            @Override
            public void onFinish() {
            }
        }, true);
    }

    /**
     * Expects a stacked screen to be open, since popStackedScreen pops one entry before the
     * playlists reload.
     */
    public void deletePlaylist(long id) {
        playlistManager.deletePlaylist(id);
        playlistManager.deletePlaylist(id);
        // Pops the top stacked screen, which lowers backStackDepth. The playlists page then
        // reloads, if it was ever built.
        popStackedScreen();

        if (playlistFragment != null) {
            playlistFragment.loadPlaylists();
        }
    }

    /**
     * A single switch covers the items of every popup menu. Returning true marks a click as
     * handled, and an unknown id returns false.
     */
    class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

        public MenuClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_sleep_time:
                    sleepTimerDialog.refreshTimeFields();
                    sleepTimerDialog.show();
                    return true;
                case R.id.action_setting:
                    openSettings();
                    return true;
                case R.id.action_feedback:
                    openFeedback();
                    return true;
                case R.id.action_add_all_to_queue:
                    // Both "add all" actions need a non-empty song list on the last opened detail
                    // screen. The toast uses the singular only for exactly one song: 1 gives "1
                    // song has…" and 3 gives "3 songs have…".
                    if (songListFragment != null && songListFragment.songs != null && songListFragment.songs.size() > 0) {
                        addSongsToQueue(songListFragment.songs);
                        if (songListFragment.songs.size() == 1) {
                            ToastHelper.getInstance(context).show(songListFragment.songs.size() + " song has added to queue");
                        } else {
                            ToastHelper.getInstance(context).show(songListFragment.songs.size() + " songs have added to queue");
                        }
                    } else {
                        ToastHelper.getInstance(context).show("No song to add");
                    }
                    return true;
                case R.id.action_add_all_to_playlist:
                    if (songListFragment != null && songListFragment.songs != null && songListFragment.songs.size() > 0) {
                        showAddAllToPlaylist(songListFragment.songs);
                    } else {
                        ToastHelper.getInstance(context).show("No song to add");
                    }
                    return true;
                case R.id.action_add_songs:
                    if (songListFragment != null) {
                        songListFragment.showDialog();
                    }
                    return true;
                case R.id.action_edit_playlist:
                    // playlistId was set by the last openSongList. If no record is found (null),
                    // no dialog opens.
                    SyncRecord record = playlistManager.findPlaylistById(playlistId);
                    if (record != null) {
                        editPlaylistDialog.setPlaylist(record);
                        editPlaylistDialog.show();
                    }
                    return true;
                case R.id.action_add_delete_playlist:
                    // Deletes the same playlistId that the edit action reads.
                    confirmDeletePlaylist(playlistId);
                    return true;
            }

            return false;
        }
    }

    Handler expandHandler = new Handler();
    Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    };

    public void openPlayer() {
        // Expands the player panel 200 ms after the call. A pending expand is not removed, so
        // repeated calls post several.
        expandHandler.postDelayed(expandRunnable, 200);
    }

    /**
     * Set by a back press on page 0 with nothing stacked and cleared 2000 ms later. While it is
     * set, a back press with the menu closed goes straight to the parent's onBackPressed.
     */
    boolean backPressedOnce = false;

    /**
     * Checks run in this order: close an open menu, pass through on a second press, collapse an
     * expanded or anchored panel, pop a stacked screen, go back to page 0, then ask for a second
     * press. For example, on page 2 with nothing stacked and the panel collapsed, the first press
     * shows page 0, the second shows the toast, and a third within two seconds goes to the parent.
     */
    @Override
    public void onBackPressed() {
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }

            if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
            if (backStackDepth == 0) {
                if (currentPage != 0) {
                    showPage(0);
                    // showPage does not change the menu highlight, so it is set back to item 0
                    // here.
                    resideMenu.setlectItem(0);
                } else {
                    backPressedOnce = true;
                    ToastHelper.getInstance(this).show(getString(R.string.msg_press_back_press_again));
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                // Each back press removes only one stacked screen.
                popStackedScreen();
            }
        }
    }

    /**
     * Pops one stacked screen. It is only to be called while backStackDepth is above 0, because
     * the loops in showPage stop only at exactly 0. When the last stacked screen goes, the page
     * underneath reloads.
     */
    public void popStackedScreen() {
        if (searchFragment != null) {
            if (searchFragment.searchView != null) {
                AppUtils.hideKeyboard(this, searchFragment.searchView);
            }
        }
        fragmentManager.popBackStack();
        backStackDepth--;
        // Only the pop that empties the stack reloads the page underneath: playlists on page 1,
        // home on page 0. Pages 2 to 4 are not reloaded here.
        if (backStackDepth == 0) {
            if (currentPage == 1) {
                if (playlistFragment != null) {
                    playlistFragment.loadPlaylists();
                }
            } else if (currentPage == 0) {
                if (homeFragment != null) {
                    homeFragment.reload();
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to resideMenu first, and its return value is the activity's answer.
        return resideMenu.dispatchTouchEvent(ev);
    }


    private void updatePlayerUi() {

    }

    @Override
    protected void onPanelStateChanged(SlidingUpPanelLayout.PanelState newState) {
        super.onPanelStateChanged(newState);

        // Menu swipes are off only in the EXPANDED state. ANCHORED, COLLAPSED and every other
        // state turn them back on.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            resideMenu.setDisable(true);
        } else {
            resideMenu.setDisable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onFavouritesOrHistoryChanged() {
        super.onFavouritesOrHistoryChanged();
        // Pages 2 and 4 reload after favourite changes. Page 3 does not.
        if ((currentPage == 2 || currentPage == 4) && favouriteFragment != null) {
            favouriteFragment.loadSongs();
        }
    }

    @Override
    protected void onPlaylistSongRemoved() {
        super.onPlaylistSongRemoved();
        // The last opened song list reloads only while page 1 is the current page.
        if (currentPage == 1 && songListFragment != null) {
            songListFragment.loadSongs();
        }
    }

    /**
     * AdCallback calls this for every ad event, before AdHelper is told.
     */
    final void handleAdEvent() {
    }

    BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // recreate runs onDestroy and then onCreate again, and onCreate reads the newly stored
            // theme.
            recreate();
        }
    };

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Playlists reload only while page 1 is shown.
        if (currentPage == 1 && playlistFragment != null) {
            playlistFragment.loadPlaylists();
        }
    }
}

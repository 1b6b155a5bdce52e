/*
 * Shows the library grouped by the music type stored through PlaybackControl: albums in a grid,
 * artists, genres or composers in a list, or single songs with a shuffle row. reload reads the
 * stored type and starts either LoadMusicTask for grouped types or a song AsyncTask for type 2.
 * Each task queries MusicLoader on a worker thread and then, on the UI thread, swaps the
 * RecyclerView's layout manager and adapter. The title popup opens only when the activity's
 * backStackDepth is 0; it stores a new type, updates the title and reloads. The songs list is
 * shared with songAdapter and refilled in place, and the shuffle row copies it into the global
 * PlayQueue.
 */
package com.pelnotra.zenui.asusmusic.fragment;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.adapter.AlbumAdapter;
import com.pelnotra.zenui.asusmusic.adapter.GroupAdapter;
import com.pelnotra.zenui.asusmusic.adapter.SongTextAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.componentui.LoadingLayout;
import com.pelnotra.zenui.asusmusic.model.MediaItem;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;

import java.util.ArrayList;
import java.util.List;

import mansuite.ads.util.RandomUtils;

public class MusicFragment extends Fragment implements OnClickListener {

	private MainActivity activity;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	/**
	 * Replaced by a new instance on each non-empty album load, and left set from the last album
	 * load after another type is shown.
	 */
	public AlbumAdapter albumAdapter;
	private SongTextAdapter songAdapter;
	private GroupAdapter groupAdapter;

	View rootView;
	private TextView titleText;

	private ImageView dropDownIcon;

	private LinearLayout titleLayout;

	private ImageButton searchButton;

	private LoadingLayout loadingLayout;

	private View subLine;

	private TextView playAllText;

	private RelativeLayout shuffleLayout;

	/**
	 * Created in initViews and handed to songAdapter, so song loads clear and refill it instead of
	 * replacing it.
	 */
	private List<TrackDetails> songs;

	/**
	 * Each field keeps only the latest task of its kind.
	 */
	private LoadMusicTask loadTask ;
	private AsyncTask<Void, Void, List<TrackDetails>> songsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_music, container, false);
		activity = (MainActivity) this.getActivity();
		initViews(rootView);
		// The first load runs 300 ms after the view is created; the runnable calls reload, which
		// picks the task from the stored type.
		handler.postDelayed(loadRunnable, 300);
		return rootView;
	}

	Handler handler = new Handler();
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			reload();
			// Drops any other pending posts of this same runnable, so one post yields one reload.
			handler.removeCallbacks(this);
		}
	};

	protected void initViews(View view) {

		titleLayout = view.findViewById(R.id.myTitleLayout);
		titleLayout.setOnClickListener(this);
		titleText = view.findViewById(R.id.myTextViewTitle);
		dropDownIcon = view.findViewById(R.id.myImageViewDropDown);
		// SRC_IN keeps the icon's shape and paints it in the activity's accentColor.
		dropDownIcon.setColorFilter(activity.accentColor, PorterDuff.Mode.SRC_IN);

		subLine = view.findViewById(R.id.myViewSubLine);
		playAllText = view.findViewById(R.id.myTextViewPlayAll);
		playAllText.setText("Play all (0)");
		shuffleLayout = view.findViewById(R.id.myLayoutShufle);
		shuffleLayout.setVisibility(View.GONE);
		subLine.setVisibility(View.GONE);
		shuffleLayout.setEnabled(false);
		shuffleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing for an empty list. A single song starts at index 0; otherwise the
				// start comes from RandomUtils.nextInt(0, size).
				if (songs != null && songs.size() > 0) {
					int index = 0;
					if (songs.size() == 1)
						index = 0;
					else
						index = RandomUtils.nextInt(0, songs.size());
					// The index and shuffle flag are stored first, then PlayQueue is reset,
					// refilled from songs and saved, and only then is the activity asked to
					// update.
					PlaybackControl.setCurrentIndex(activity, index);
					PlaybackControl.setShuffle(activity, true);

					PlayQueue.duration = 0;
					PlayQueue.bufferPercent = 0;
					PlayQueue.currentPosition = 0;
					PlayQueue.songs.clear();
					PlayQueue.songs.addAll(songs);
					PlayQueue.save(activity);
					activity.scheduleUpdate();

					activity.refreshAdapters();

				}
			}

		});
		searchButton = view.findViewById(R.id.myButtonSearch);
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				activity.openSearch();
			}
		});

		view.findViewById(R.id.myButtonAction).setOnClickListener(this);
		recyclerView = view.findViewById(R.id.my_recycler_view);
		// No layout manager is set here; setGridMode installs one when a non-empty result arrives.
		recyclerView.setHasFixedSize(true);

		loadingLayout = view.findViewById(R.id.myLoadingLayout);
		hideLoading();
		loadingLayout.setOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		view.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);

		songs = new ArrayList<TrackDetails>();

		// Shares the songs list that showSongs refills. Its progress callback plays the song and
		// refreshes the visible page.
		songAdapter = new SongTextAdapter(activity, songs ,0, new OnProgressListener() {
			
			@Override
			public void onProgress(int percent) {
				
				activity.scheduleUpdate();
				activity.refreshVisiblePage();
			}
		});
		updateTitle();
	}

	private void setGridMode(boolean b) {
		if (b) {
			// Columns are screenWidth / 160, truncated and capped at 4, and become 2 when the
			// result is 1 or less: 1080 gives 6 and becomes 4, 480 gives 3, and 300 gives 1 and
			// becomes 2.
			int predictSpan = (int) (activity.screenWidth / 160f);
			int spanCount = 4;
			if (predictSpan < 4) {
				if (predictSpan <= 1) {
					spanCount = 2;
				} else {
					spanCount = predictSpan;
				}
			}
			layoutManager = new GridLayoutManager(activity, spanCount);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			// Each call builds a fresh layout manager, even when the mode is unchanged.
			layoutManager = new LinearLayoutManager(activity);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the title do nothing unless the activity's backStackDepth is 0.
		if (v == titleLayout) {
			if (activity.backStackDepth == 0)
				showMusicTypeMenu(v);
		}
		else if (v.getId() == R.id.myButtonAction) {
			activity.showPopupMenu(v, 0);
		} else if (v.getId() == R.id.title_bar_left_menu) {
			activity.resideMenu.openMenu();
		}
	}

	/**
	 * Loads one grouped listing for the type fixed at construction and installs a matching adapter
	 * when done. Type 0 loads albums, 1 artists, 3 genres, and any other value composers; reload
	 * never passes type 2 here.
	 */
	private class LoadMusicTask extends AsyncTask<Void, Void, List<MediaItem>> {

		int type ;
		public LoadMusicTask(int type) {
			this.type = type ;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MediaItem> doInBackground(Void... params) {
			return loadInBackground(params);
		}

		protected List<MediaItem> loadInBackground(Void... params) {

			List<MediaItem> query = null;
			if (type == 0) {
				query = MusicLoader.loadAlbums(activity);
			} else if (type == 1) {
				query = MusicLoader.loadArtists(activity);
			} else if (type == 3) {
				query = MusicLoader.loadGenres(activity);
			} else {
				query = MusicLoader.loadComposers(activity);
			}

			return query;
		}

		@Override
		protected void onPostExecute(List<MediaItem> result) {
			showResult(result);
		}

		/**
		 * Runs on the UI thread. It hides the shuffle row and its divider first and leaves the
		 * play-all text as it was; the spinner was never shown for this task.
		 */
		protected void showResult(List<MediaItem> query) {

			super.onPostExecute(query);

			subLine.setVisibility(View.GONE);
			shuffleLayout.setVisibility(View.GONE);

			if (query != null && query.size() > 0) {
				hideLoading();
				// Albums use the grid with AlbumAdapter, while artists, genres and composers use
				// the linear list with GroupAdapter mode 0.
				if (type == 0) {
					setGridMode(true);
					albumAdapter = new AlbumAdapter(activity,
							query);
					recyclerView.setAdapter(albumAdapter);

				} else if (type == 1
						|| type == 3
						|| type == 4) {
					setGridMode(false);
					groupAdapter = new GroupAdapter(
							activity, query, 0);
					recyclerView.setAdapter(groupAdapter);
				}
			} else {
				// empty list
				recyclerView.setAdapter(new AlbumAdapter(activity,
						new ArrayList<MediaItem>()));
				// Because the previous adapter was just replaced by an empty AlbumAdapter, no old
				// rows remain under the empty-list message.
				showEmpty();
			}

		}
	}

	/**
	 * Loads single songs, passing includeUnknow straight to MusicLoader.loadSongs; reload calls
	 * this with false. Unlike LoadMusicTask, it shows the spinner in onPreExecute.
	 */
	private void loadSongs(final boolean includeUnknow) {

		songsTask = new AsyncTask<Void, Void, List<TrackDetails>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showLoading();

			}

			@Override
			protected List<TrackDetails> doInBackground(Void... params) {
				return loadInBackground(params);
			}

			protected List<TrackDetails> loadInBackground(Void... params) {

				return MusicLoader.loadSongs(activity, includeUnknow);
			}

			protected void showSongs(List<TrackDetails> query) {

				hideLoading();

				if (query != null && query.size() > 0) {
					// The linear layout and the refilled shared list are in place before
					// songAdapter is attached.
					setGridMode(false); 
					songs.clear();
					songs.addAll(query);
					songAdapter.notifyDataSetChanged();
					recyclerView.setAdapter(songAdapter);
					subLine.setVisibility(View.VISIBLE);
					shuffleLayout.setVisibility(View.VISIBLE);
					shuffleLayout.setEnabled(true);

					// The label shows the total duration of the loaded songs as formatted by
					// AppUtils.
					playAllText.setText("Play all ("
							+ AppUtils.formatDuration(MusicLoader.getTotalDuration(songs)) + ")");

				} else {

					// An empty result swaps in an empty AlbumAdapter, as the grouped path does, so
					// no previous rows stay visible.
					recyclerView.setAdapter(new AlbumAdapter(activity,
							new ArrayList<MediaItem>()));

					showEmpty();

					subLine.setVisibility(View.GONE);
					shuffleLayout.setVisibility(View.GONE);
					shuffleLayout.setEnabled(false);
					playAllText.setText("Play all (0)");
				}

				super.onPostExecute(query);
			}

			@Override
			protected void onPostExecute(List<TrackDetails> result) {
				showSongs(result);
			}

		};

		songsTask.execute();

	}

	public void reload() {

		int type = PlaybackControl.getMusicType(activity);
		
		// type 2 lists single songs, the others are grouped
		if (type != 2) {
			// The shuffle row is disabled during either load, and only a non-empty song result
			// enables it again.
			shuffleLayout.setEnabled(false);
			loadTask = new LoadMusicTask(type);
			loadTask.execute();
		} else {
			shuffleLayout.setEnabled(false);
			loadSongs(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setLoading(true);
	}

	protected void showEmpty() {
		loadingLayout.showMessage(activity.getString(R.string.empty_list), false);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setLoading(false);
	}

	protected void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the song list is redrawn; the album and group adapters are not touched.
	 */
	public void refreshAdapter() {
		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates the music type menu again, anchored at the title, each time it is opened.
	 */
	private void showMusicTypeMenu(View anchorView) {
		PopupMenu popup = new PopupMenu(activity, anchorView);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_action_music_type, popup.getMenu());
		popup.setOnMenuItemClickListener(new MusicTypeMenuListener());
		popup.show();
	}

	class MusicTypeMenuListener implements PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Each entry stores its type only when it differs from the current one, then updates
			// the title and reloads; choosing the current type only consumes the click.
			// Unrecognised items return false.
			switch (item.getItemId()) {
			case R.id.action_album:
				if (PlaybackControl.getMusicType(activity) != 0) {
					PlaybackControl.setMusicType(activity, 0);
					updateTitle();
					reload();
				}

				return true;
			case R.id.action_artist:

				if (PlaybackControl.getMusicType(activity) != 1) {
					PlaybackControl.setMusicType(activity, 1);
					updateTitle();
					reload();
				}

				return true;
			case R.id.action_songs:

				if (PlaybackControl.getMusicType(activity) != 2) {
					PlaybackControl.setMusicType(activity, 2);
					updateTitle();
					reload();
				}

				return true;
			case R.id.action_genres:

				if (PlaybackControl.getMusicType(activity) != 3) {
					PlaybackControl.setMusicType(activity, 3);
					updateTitle();
					reload();
				}

				return true;
			case R.id.action_composer:

				if (PlaybackControl.getMusicType(activity) != 4) {
					PlaybackControl.setMusicType(activity, 4);
					updateTitle();
					reload();
				}

				return true;

			}
			return false;
		}

	}

	// music types: 0 album, 1 artist, 2 songs, 3 genres, 4 composer
	private void updateTitle() {

		// The stored type is read again for each branch, and a value outside 0 to 4 leaves the
		// title as it was.
		if (PlaybackControl.getMusicType(activity) == 0) {
			titleText.setText(getString(R.string.album));
		} else if (PlaybackControl.getMusicType(activity) == 1) {
			titleText.setText(getString(R.string.artist));
		} else if (PlaybackControl.getMusicType(activity) == 2) {
			titleText.setText(getString(R.string.songs));
		} else if (PlaybackControl.getMusicType(activity) == 3) {
			titleText.setText(getString(R.string.genres));
		} else if (PlaybackControl.getMusicType(activity) == 4) {
			titleText.setText(getString(R.string.composer));
		}
	}
}

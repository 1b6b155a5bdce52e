/*
 * Shows one fixed track list chosen by the TYPE argument: favourites or history from SongDao, or
 * MusicLoader.loadSongs for any other value. onCreate reads the type and picks the adapter mode.
 * initViews builds the grid, the shared songs list and its adapter, then posts a load 300 ms
 * later. The load queries on an AsyncTask worker thread and, back on the UI thread, refills songs
 * in place and sets the shuffle row, the play-all label and the empty message. The shuffle row
 * copies the loaded list into the global PlayQueue and hands control to the activity.
 */
package com.pelnotra.zenui.asusmusic.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.adapter.SongTextAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.componentui.LoadingLayout;
import com.pelnotra.zenui.asusmusic.componentui.SpacingItemDecoration;
import com.pelnotra.zenui.asusmusic.data.SongDao;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;

import java.util.ArrayList;
import java.util.List;

import mansuite.ads.util.RandomUtils;

public class FavouriteFragment extends Fragment implements OnClickListener {

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	public SongTextAdapter adapter;
	/**
	 * Created in initViews and shared by reference with the adapter, so loads clear and refill it
	 * rather than replace it; the shuffle handler reads it at click time.
	 */
	List<TrackDetails> songs ; 

	MainActivity activity;
	private TextView titleText ;
	private View subLine ;
	private TextView playAllText ;
	private RelativeLayout shuffleLayout ;
	private AsyncTask<Void, Void, List<TrackDetails>> loadTask ;
	private LoadingLayout loadingLayout ;
	
	// mode handed to the adapter
	private int adapterMode = 1 ;
	SongDao database ;
	int type = 0 ; // 0 favorite / 1 history / 2 newest

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = (MainActivity)this.getActivity();
		database = SongDao.getInstance(activity);
		// Requires an arguments Bundle; a Bundle without a TYPE key yields 0, which selects
		// favourites.
		type = getArguments().getInt("TYPE");
		// Each list type gets its own mode for the adapter: favourites 1, history 3, anything
		// else 0.
		if(type == 0 )
			adapterMode = 1 ;
		else if(type == 1)
			adapterMode = 3 ;
		else
			adapterMode = 0 ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_favourite, container, false);

		initViews(view);

		return view;
	}

	protected void initViews(View view) {
		// find views
		view.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		view.findViewById(R.id.myButtonAction).setOnClickListener(this);
		titleText = view.findViewById(R.id.myTextViewTitle);
		subLine = view.findViewById(R.id.myViewSubLine);
		playAllText = view.findViewById(R.id.myTextViewPlayAll);
		// The shuffle row and its divider stay hidden and the count stays at zero until showResult
		// receives a non-empty result.
		playAllText.setText("Play all (0)");
		shuffleLayout = view.findViewById(R.id.myLayoutShufle);
		shuffleLayout.setVisibility(View.GONE);
		subLine.setVisibility(View.GONE);
		shuffleLayout.setEnabled(false);
		shuffleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing while the list is empty. With one song the random call is skipped
				// and index 0 is used; otherwise the start comes from RandomUtils.nextInt(0,
				// size).
				if(songs != null && songs.size() > 0)
				{
					int index = 0 ;
					if(songs.size() == 1)
						index = 0 ;
					else
						index = RandomUtils.nextInt(0, songs.size());
					// The start index and shuffle flag are stored before the queue contents are
					// replaced and saved; only then is the activity asked to schedule an update
					// and refresh its adapters.
					PlaybackControl.setCurrentIndex(activity,index);
					PlaybackControl.setShuffle(activity, true);
					
					// Every queue started from this screen sets duration, buffer and
					// position to 0.
					PlayQueue.duration = 0 ;
					PlayQueue.bufferPercent = 0 ;
					PlayQueue.currentPosition = 0 ;
					PlayQueue.songs.clear();
					PlayQueue.songs.addAll(songs);
					PlayQueue.save(activity);
					activity.scheduleUpdate();
					
					activity.refreshAdapters();
				}
			}
			
		});
		songs = new ArrayList<TrackDetails>() ;
		// The callback reads the adapter field, which is assigned once this constructor returns;
		// it ignores percent and only redraws this list and notifies the activity.
		adapter = new SongTextAdapter(activity,songs,adapterMode, new OnProgressListener() {
			
			@Override
			public void onProgress(int percent) {
				adapter.notifyDataSetChanged();
				activity.scheduleUpdate();
				activity.refreshAdapters();
			}
		});
		recyclerView = view.findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);
		// use a grid layout manager
		int spancount = (int) (activity.screenWidth/ 320f);
		layoutManager = new GridLayoutManager(activity, spancount);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new SpacingItemDecoration(1,AppUtils.dpToPx(activity, 1), true));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		updateTitle();
		loadingLayout = view.findViewById(R.id.myLoadingLayout);
		loadingLayout.setOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// The loading layout stays hidden during the load and reappears only as the empty-list
		// message.
		hideLoading();

		// The first load is deferred 300 ms through the handler instead of running during view
		// creation.
		handler.postDelayed(loadRunnable, 300);

	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new Handler();
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			loadSongs();
			// Drops any other pending posts of this same runnable, so one post yields one load.
			handler.removeCallbacks(this);
		}
	};

	private void updateTitle() {
		if(type == 0)
			titleText.setText(getString(R.string.favourites));
		else if(type == 1)
			titleText.setText(getString(R.string.most_played));
		else
			titleText.setText(getString(R.string.newly_added));
	}

	public void loadSongs()
	{
		// The query runs in doInBackground on a worker thread, and the result is applied in
		// onPostExecute on the UI thread.
		loadTask = new AsyncTask<Void, Void, List<TrackDetails>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<TrackDetails>  doInBackground(Void... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(List<TrackDetails> result) {
				showResult(result);
			}

			protected List<TrackDetails> loadInBackground(Void... params) {

				List<TrackDetails> query = null ;
				// Type 0 reads favourites and type 1 reads history from SongDao; any other value
				// asks MusicLoader with true as the second argument.
				if(type == 0)
					query = database.getFavouriteSongs();
				else if(type == 1)
					query = database.getHistorySongs();
				else
					query = MusicLoader.loadSongs(activity, true);
				return query ;
			}

			protected void showResult(final List<TrackDetails> query) {

				hideLoading();

				// A null result is handled the same as an empty one.
				if(query != null && query.size() > 0)
				{
					songs.clear();
					songs.addAll(query);
					subLine.setVisibility(View.VISIBLE);
					shuffleLayout.setVisibility(View.VISIBLE);
					shuffleLayout.setEnabled(true);
					// The label shows the formatted total duration of the loaded songs, not a
					// count.
					playAllText.setText("Play all ("+AppUtils.formatDuration(MusicLoader.getTotalDuration(songs)) +")");
				}
				else
				{
					// show empty list
					songs.clear();
					// Makes the loading layout visible again, showing the empty-list text without
					// a spinner.
					showEmpty();
					subLine.setVisibility(View.GONE);
					shuffleLayout.setVisibility(View.GONE);
					shuffleLayout.setEnabled(false);
					playAllText.setText("Play all (0)");
				}
				// The adapter is notified at once, before any layout pass sees the new list.
				adapter.notifyDataSetChanged();
				super.onPostExecute(query);
			}

		} ;

		loadTask.execute();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Redraws the current list without reloading it, and does nothing before initViews has created
	 * the adapter.
	 */
	public void refresh() {
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	protected void showEmpty() {
		loadingLayout.showMessage(activity.getString(R.string.empty_list), false);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setLoading(false);
	}

	protected void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// The action button opens the activity's popup menu with argument 0, and the left
		// title-bar button opens the side menu.
		if(v.getId() == R.id.myButtonAction)
		{
			activity.showPopupMenu(v, 0);
		}
		else if(v.getId() == R.id.title_bar_left_menu) {
			activity.resideMenu.openMenu();
		}
	}
}

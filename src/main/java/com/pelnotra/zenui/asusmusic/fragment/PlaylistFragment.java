/*
 * Lists saved playlists from PlaylistDao and lets the user open the create-playlist dialog.
 * onCreate builds the DAO and a single dialog, and every dismissal of that dialog reloads the
 * list. onCreateView builds the adapter over a shared playlists list and posts one load 300 ms
 * later. loadPlaylists empties the list, queries all playlists on a worker thread and refills the
 * list on the UI thread, showing the empty message when nothing comes back. onDestroyView drops
 * any pending post and cancels the running task.
 */
package com.pelnotra.zenui.asusmusic.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.adapter.PlaylistAdapter;
import com.pelnotra.zenui.asusmusic.componentui.LoadingLayout;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.dialog.CreatePlaylistDialog;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements OnClickListener {

	MainActivity activity;
	RecyclerView recyclerView;
	//	recyclerview manager
	private LinearLayoutManager layoutManager;


	private AsyncTask<Void, Void, List<SyncRecord>> loadTask;
	public PlaylistAdapter adapter;

	private PlaylistDao playlistDatabase;
	private List<SyncRecord> playlists;

	private CreatePlaylistDialog addPlaylistDialog;

	private LoadingLayout loadingLayout;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	Handler handler = new Handler() ;
	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() 
		{
			loadPlaylists();
			handler.removeCallbacks(this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = (MainActivity)this.getActivity();
		playlistDatabase = PlaylistDao.getInstance(activity);
		addPlaylistDialog = new CreatePlaylistDialog(activity);
		// Every dismissal reloads, whether or not a playlist was created, which relies on
		// initViews having already built playlists and adapter.
		addPlaylistDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				loadPlaylists();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_playlist, container, false);

		initViews(view);
		// Removing before posting keeps at most one pending load, even if the view is recreated
		// before an earlier post fires.
		handler.removeCallbacks(loadRunnable);
		handler.postDelayed(loadRunnable, 300);

		return view;
	}

	protected void initViews(View view) {

		// find views
		view.findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		view.findViewById(R.id.myButtonAction).setOnClickListener(this);
		view.findViewById(R.id.myButtonAddPlaylist).setOnClickListener(this);

		loadingLayout = view.findViewById(R.id.myLoadingLayout);
		hideLoading();

		playlists = new ArrayList<SyncRecord>();

		adapter = new PlaylistAdapter(activity, playlists);

		recyclerView = view.findViewById(R.id.my_recycler_view);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next view posts its own load.
		handler.removeCallbacks(loadRunnable);
		// With cancel(true), AsyncTask delivers onCancelled instead of onPostExecute, so a result
		// arriving later does not reach showResult.
		if (loadTask != null) loadTask.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must run after initViews, because playlists and adapter are created there.
	 */
	public void loadPlaylists()
	{
		// The list is emptied before the query runs, and the adapter is told at once.
		playlists.clear();
		adapter.notifyDataSetChanged();
		loadTask = new AsyncTask<Void, Void, List<SyncRecord>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<SyncRecord>  doInBackground(Void... params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(List<SyncRecord> result) {
				showResult(result);
			}

			// Runs on the worker thread, and getAllPlaylists is its only query.
			protected List<SyncRecord> loadInBackground(Void... params) {
				return playlistDatabase.getAllPlaylists();
			}

			protected void showResult(final List<SyncRecord> query) {

				hideLoading();
				
				playlists.clear();

				hideLoading();

				// A null result counts as empty, and a non-empty result leaves the loading layout
				// hidden.
				if(query != null && query.size() > 0)
				{
					playlists.addAll(query);
				}
				else{
					// empty list
					showEmpty();
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(query);
			}

		} ;

		loadTask.execute();
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.myButtonAction)
		{
			activity.showPopupMenu(v, 0);
		} 
		else if(v.getId() == R.id.title_bar_left_menu) {
			activity.resideMenu.openMenu();
		}
		else if(v.getId() == R.id.myButtonAddPlaylist)
		{
			// The same dialog instance is reused for every tap; it is shown first and then given a
			// null song.
			addPlaylistDialog.show();
			addPlaylistDialog.setSong(null);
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
}

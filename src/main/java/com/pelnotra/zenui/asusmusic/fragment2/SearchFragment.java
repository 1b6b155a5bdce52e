/*
 * Shows a search box with live song results. Each text change starts a background MusicLoader
 * query that cancels the previous one, and the results refill the list shared with SearchAdapter;
 * clearing the box empties it. Choosing a result through the adapter refreshes the activity's
 * lists, closes this screen and opens the player. Pausing hides the keyboard.
 */
package com.pelnotra.zenui.asusmusic.fragment2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.adapter.SearchAdapter;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.pelnotra.zenui.asusmusic.service.MusicLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance and holds the activity from the latest onCreate.
     */
    private static MainActivity mainActivity;
    public SearchAdapter adapter;
    public List<TrackDetails> songs;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;


    /**
     * Holds only the most recent search, so the next query or a cleared box can cancel it.
     */
    private AsyncTask<Void, Void, List<TrackDetails>> searchTask;

    View view;
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search, container, false);

        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        view.findViewById(R.id.miImageButtonBack).setOnClickListener(this);

        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; searching
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // A non-empty query starts a search. Clearing the text cancels a running search
                // and empties the list immediately.
                if (query!=null && !query.equals("")) search(query);
                else{
                    if (searchTask != null) searchTask.cancel(true);
                    songs.clear();
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // This one list is given to the adapter, and search results clear and refill it rather
        // than replacing it.
        songs = new ArrayList<TrackDetails>();

        adapter = new SearchAdapter(mainActivity, songs, new OnProgressListener() {
            @Override
            public void onProgress(int value) {
                // Adapter events refresh the other lists, play the song, close the search screen
                // and open the player.
                mainActivity.refreshAdapters();
                mainActivity.scheduleUpdate();
                mainActivity.popStackedScreen();
                mainActivity.openPlayer();
            }
        });
        recyclerView = view.findViewById(R.id.myRecycleView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void search(final String query){
        // A task cancelled here gets onCancelled from AsyncTask instead of onPostExecute. An older
        // query's results therefore do not overwrite newer ones.
        if (searchTask != null) searchTask.cancel(true);
        searchTask = new AsyncTask<Void, Void, List<TrackDetails>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TrackDetails> doInBackground(Void... params) {
                return searchSongs(params);
            }

            @Override
            protected void onPostExecute(List<TrackDetails> data) {
                applyResults(data);
            }

            protected List<TrackDetails> searchSongs(final Void... params) {
                return MusicLoader.searchSongs(mainActivity, query);
            }

            // Each task keeps its own query, so the query handed to the adapter matches these
            // results; it is updated only when there are results.
            protected void applyResults(List<TrackDetails> temp) {

                songs.clear();
                if (temp != null && temp.size() > 0) {
                    songs.addAll(temp);
                    adapter.setQuery(query);
                }
                // The adapter is notified as soon as the list is refilled.
                adapter.notifyDataSetChanged();

                super.onPostExecute(temp);
            }
        };

        searchTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard tied to searchView each time the fragment pauses.
        AppUtils.hideKeyboard(mainActivity, searchView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.miImageButtonBack) {
            mainActivity.popStackedScreen();
        }
    }
}

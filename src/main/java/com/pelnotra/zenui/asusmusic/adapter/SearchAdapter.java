/*
 * Shows search results that mix section headers with rows for songs and other kinds of result,
 * told apart by getProgress: 4 is a header, 0 a song, and 1, 2 and 3 open a list through
 * MainActivity.openSongList. Titles of non-header rows have the first case-insensitive match of
 * the query coloured with the activity accent colour. Tapping a song replaces the shared PlayQueue
 * with that one track and reports the position to the OnProgressListener. setQuery has to be
 * called before rows are bound for the highlight to appear.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

    protected MainActivity activity;
    protected List<TrackDetails> songs;
    OnProgressListener listener;


    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public View cardView;
        public ImageView thumbView;

        public SearchViewHolder(View v, int view_type) {
            super(v);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            cardView = v.findViewById(R.id.cardView);
            thumbView = v.findViewById(R.id.thumb1);
        }
    }


    public SearchAdapter(MainActivity activity, List<TrackDetails> songs,
                         OnProgressListener listener) {
        this.activity = activity;
        this.songs = songs;



        // Drops the alpha byte and formats six upper-case hex digits for the HTML font tag: an
        // accent of 0xFF3F51B5 gives "#3F51B5".
        highlightColor = String.format("#%06X", (0xFFFFFF & activity.accentColor));
        this.listener = listener;
    }

    /**
     * Set by setQuery; null or empty means titles are shown without a highlight.
     */
    String query;
    String highlightColor;



    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View type 0 comes from getItemViewType for header entries; every other entry uses the
        // result row layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_row, parent, false);
        }

        return new SearchAdapter.SearchViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        final TrackDetails song = songs.get(position);
        if (song != null) {
            // Header rows only show their title; they get no image, subtitle or click handler.
            if(song.getProgress() == 4)
                holder.titleView.setText(song.getArtist());
            else {
                if (query != null && !query.equals("")) {
                    String str = song.getArtist();
                    // matchSubstring returns the slice of the title in its own case, so the
                    // replace below finds it verbatim.
                    String match = matchSubstring(str, query);
                    if (match == null || match.equals("")) {
                        holder.titleView.setText(str);
                    } else {
                        if (highlightColor != null) {
                            // replace swaps every occurrence of that exact-case slice. For "Love
                            // me love" and the query "love", the slice is "Love", so only the
                            // first word is coloured and the trailing lowercase "love" stays
                            // plain.
                            holder.titleView.setText(Html.fromHtml(str.replace(match,
                                    "<font color='" + highlightColor + "'>" + match + "</font>")));
                        } else {
                            holder.titleView.setText(Html.fromHtml(
                                    str.replace(match, "<font color='red'>" + match + "</font>")));
                        }
                    }
                } else {
                    holder.titleView.setText(song.getArtist());
                }

                // A missing or empty album hides the subtitle, so the title alone fills the row.
                if (song.getAlbum() != null && !song.getAlbum().equals("")) {
                    holder.descriptionView.setText(song.getAlbum());
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionView.setVisibility(View.GONE);
                }



                if (holder.thumbView != null) {
                    if (song.getLyrics() != null && !song.getLyrics().equals("")) {
                        // Songs (type 0) fall back to the song icon, and every other kind falls
                        // back to the album icon. In both branches the value is read as a local
                        // file path.
                        if (song.getProgress() == 0) {
                            Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                    .centerCrop().error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(holder.thumbView);

                        } else {
                            Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                    .centerCrop().error(R.drawable.ic_default_albulm).placeholder(R.drawable.ic_default_albulm).into(holder.thumbView);

                        }

                    } else {

                        if (song.getProgress() == 0) {
                            Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                    .centerCrop().error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(holder.thumbView);

                        } else {
                            Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                    .centerCrop().error(R.drawable.ic_default_albulm).placeholder(R.drawable.ic_default_albulm).into(holder.thumbView);

                        }
                    }
                }
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a song makes the queue hold just that song at index 0, with all
                        // offsets zeroed, before the listener is told. Other kinds open a list
                        // through openResultList.
                        if (song.getProgress() == 0) {

                            PlaybackControl.setCurrentIndex(activity, 0);
                            PlaybackControl.setPlaying(activity, true);

                            List<TrackDetails> songList = new ArrayList<>();
                            songList.add(song);
                            PlayQueue.songs.clear();
                            PlayQueue.songs.addAll(songList);
                            PlayQueue.bufferPercent = 0;
                            PlayQueue.duration = 0;
                            PlayQueue.currentPosition = 0;

                            listener.onProgress(position);

                        } else
                            openResultList(position);
                    }
                });


            }


        }
        // Marks the holder as not recyclable, so RecyclerView does not put this row back in its
        // pool for reuse.
        holder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    // Entries of type 4 are section headers
    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder: 0 selects item_header and 1 selects item_search_row.
        return songs.get(position).getProgress() == 4 ? 0 : 1;
    }


    /**
     * Finds the query case-insensitively and returns the same span from the original title. It
     * returns null when either string is null or empty, or when there is no match. For "Hello
     * World" and "WOR", the lowercase search finds index 6 and the result is "Wor".
     */
    private String matchSubstring(String str, String query) {
        int index = -1;
        if (query != null && !query.equals("")) {
            String lowerQuery = query.toLowerCase();
            if (str != null && !str.equals("")) {
                String lowerStr = str.toLowerCase();
                if (lowerStr.contains(lowerQuery)) {
                    index = lowerStr.indexOf(lowerQuery);
                }
            }
        }
        return (index == -1) ? null : str.substring(index, index + query.length());
    }

    /**
     * Only stores the query; rows already on screen keep their old highlight until they are bound
     * again.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Maps the result type to a list mode for openSongList: type 2 gives 0, type 1 gives 1, type 3
     * gives 4, and anything else falls back to 0. The entry's title, getDuration and getLyrics
     * values are passed along with it.
     */
    private void openResultList(int position) {
        int mode = 0;
        if (songs.get(position).getProgress() == 2) {
            mode = 0;
        } else if (songs.get(position).getProgress() == 1) {
            mode = 1;
        } else if (songs.get(position).getProgress() == 3) {
            mode = 4;
        }

        activity.openSongList(mode, songs.get(position).getArtist(), songs.get(position).getDuration(), songs.get(position).getLyrics());
    }
}

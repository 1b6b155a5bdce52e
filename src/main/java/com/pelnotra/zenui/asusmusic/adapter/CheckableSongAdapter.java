/*
 * Lists tracks as rows with a title, subtitle, thumbnail and check box, where the box mirrors each
 * track's getDownloaded flag. Ticking the box or tapping the card writes the new state straight
 * into the TrackDetails object in the list given to the constructor, then calls the
 * OnStartListener, so that list itself carries the selection. Each bind rewires both click
 * listeners for the track now at that position.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.NowPlayingActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnStartListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CheckableSongAdapter extends RecyclerView.Adapter<CheckableSongAdapter.CheckableViewHolder> {

    /**
     * Context for the Picasso image loads; nothing else in this adapter uses it.
     */
    protected NowPlayingActivity activity;
    /**
     * Held by reference, not copied, so check changes land in the caller's TrackDetails objects.
     */
    protected List<TrackDetails> songs;

    /**
     * May be null; every call site checks it before calling onStart.
     */
    private OnStartListener selectionListener;

    public static class CheckableViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public ImageView thumbView;
        public View cardView;
        public CheckBox checkBox;

        public CheckableViewHolder(View v, int view_type) {
            super(v);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            cardView = v.findViewById(R.id.cardView);
            checkBox = v.findViewById(R.id.myCheckBoxSelect);
            thumbView = v.findViewById(R.id.thumb1);
        }
    }

    public CheckableSongAdapter(NowPlayingActivity activity, List<TrackDetails> songs, OnStartListener selectionListener) {
        this.activity = activity;
        this.songs = songs;
        this.selectionListener = selectionListener;
    }

    @Override
    public CheckableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_check, parent, false);
        return new CheckableSongAdapter.CheckableViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(CheckableViewHolder holder, int position) {
        // A null entry leaves the row's views showing whatever they held before.
        final TrackDetails song = songs.get(position);
        if (song != null) {
            holder.titleView.setText(song.getArtist());
            holder.descriptionView.setText(song.getAlbum());
            if (holder.thumbView != null) {
                if(song.getHidden() == false) {
                    if (song.getLyrics() != null && !song.getLyrics().equals("")) {
                        Picasso.with(activity)
                                .load(song.getLyrics())
                                .error(R.drawable.ic_default_song)
                                .placeholder(R.drawable.ic_default_song)
                                .resize(128, 128)
                                .into(holder.thumbView);
                    } else {
                        // With no image value the default icon is loaded directly, so the row
                        // still gets a fresh image instead of keeping the previous track's.
                        Picasso.with(activity)
                                .load(R.drawable.ic_default_song)
                                .into(holder.thumbView);
                    }
                }else{
                    if (song.getLyrics() != null && !song.getLyrics().equals("")) {
                        Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                .centerCrop().error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(holder.thumbView);

                    } else {

                        Picasso.with(activity).load(Uri.parse("file://" + song.getLyrics())).resize(220, 220).noFade()
                                .centerCrop().error(R.drawable.ic_default_song).placeholder(R.drawable.ic_default_song).into(holder.thumbView);

                    }

                }
            }
            // The box shows the stored downloaded flag for this track. The listener of the track
            // this row showed before is dropped first, so that it is not told of the change.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(song.getDownloaded());
            // The listener captures this bind's song, so a later toggle updates the track now at
            // this position, not the one the row showed first.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    song.setDownloaded(isChecked);
                    if (selectionListener != null) {
                        selectionListener.onStart();
                    }
                }
            });
            // Toggling the box here fires the box listener above, which stores the flag and calls
            // onStart. onStart is then called again below, so one card tap reaches the listener
            // twice.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = holder.checkBox.isChecked();
                    holder.checkBox.setChecked(!checked);
                    if (selectionListener != null) {
                        selectionListener.onStart();
                    }
                }
            });
        }
        holder.setIsRecyclable(true);
    }

    @Override
    public int getItemCount() {
        // songs must not be null; the count is the list size.
        return songs.size();
    }


}

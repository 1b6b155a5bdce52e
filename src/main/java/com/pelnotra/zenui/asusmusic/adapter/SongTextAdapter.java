/*
 * Text-only form of SongAdapter: it inflates item_song_row_text and lets the base bind the meter
 * and the row tap. It then fills in the title, subtitle and a one-based index, and sets the
 * overflow button to store its position in selectedPosition before opening the mode's popup menu.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.zenui.asusmusic.NowPlayingActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import java.util.List;

public class SongTextAdapter extends SongAdapter {

    public SongTextAdapter(NowPlayingActivity activity, List<TrackDetails> songs,
                           int mode,OnProgressListener listener) {
        super(activity, songs, mode,listener);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_row_text, parent, false);
        return new SongViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        // The base runs first, so the meter state and card click are set before the text fields.
        super.onBindViewHolder(holder, position);
        TrackDetails song = songs.get(position);
        if (song != null) {
            holder.titleView.setText(song.getArtist());
            holder.descriptionView.setText(song.getAlbum());
            // Positions count from zero, so the first row shows "1".
            holder.indexView.setText(""+(position + 1));
            holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    showPopupMenu(v);
                }
            });
        }
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view here.
        return songs != null ? songs.size() : 0;
    }
}

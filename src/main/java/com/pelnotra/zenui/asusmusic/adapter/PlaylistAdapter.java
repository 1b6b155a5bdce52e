/*
 * Binds a list of SyncRecord playlists to cards and passes taps on to MainActivity.openSongList.
 * The record fields are read under their own names but hold playlist data: label is the name,
 * count the song total, details a cover path, timestamp an album id and duration the playlist id.
 * The adapter keeps the list it is given and reads it on every bind and count.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Saved playlists: cover, name and song count (SyncRecord label and count). The cover is the
 * details path, else the MediaStore album art of the album id DetailFragment stored in timestamp.
 * A tap opens the playlist (type 5) by its id (duration).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    protected MainActivity activity;
    protected List<SyncRecord> playlists;

    final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public ImageView thumbView;
        public View cardView;

        public PlaylistViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            thumbView = v.findViewById(R.id.thumb1);
            cardView = v.findViewById(R.id.cardView);
        }
    }

    public PlaylistAdapter(MainActivity activity, List<SyncRecord> playlists) {
        this.activity = activity;
        this.playlists = playlists;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        final SyncRecord playlist = playlists.get(position);
        holder.titleView.setText(playlist.label);
        // Worded as DetailFragment words its count: "0 song", "1 song", "2 songs".
        holder.descriptionView.setText(playlist.count <= 1 ? playlist.count + " song" : playlist.count + " songs");
        // A non-empty details path wins. Otherwise a timestamp above 0 is used as an album id, and
        // 0 or below shows the default image. Both real loads fall back to the default image on
        // error.
        if (playlist.details != null && !playlist.details.equals(""))
            Picasso.with(activity).load(Uri.parse("file://" + playlist.details))
                    .resize(220, 220).noFade().centerCrop()
                    .error(R.drawable.ic_default_albulm)
                    .placeholder(R.drawable.ic_default_albulm)
                    .into(holder.thumbView);
        else if (playlist.timestamp > 0)
            Picasso.with(activity).load(ContentUris.withAppendedId(albumArtUri, playlist.timestamp))
                    .resize(220, 220).noFade().centerCrop()
                    .error(R.drawable.ic_default_albulm)
                    .placeholder(R.drawable.ic_default_albulm)
                    .into(holder.thumbView);
        else Picasso.with(activity).load(R.drawable.ic_default_albulm)
                .resize(220, 220).noFade().centerCrop()
                .into(holder.thumbView);
        // Holders are recycled, so the listener is set again on every bind and captures this row's
        // playlist.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 opens a playlist; duration carries its id and details its cover path.
                activity.openSongList(5, playlist.label, playlist.duration, playlist.details);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }
}

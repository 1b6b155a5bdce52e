package com.pelnotra.zenui.asusmusic.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.model.MediaItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Album grid cell: cover, name and song count. MediaItem holds the name in title, the album id in
 * size, the song count in index and the art path in album. A tap opens the album's songs (type 0).
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    protected MainActivity activity;
    protected List<MediaItem> albums;

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public ImageView thumbView;
        public View cardView;

        public AlbumViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            descriptionView = (TextView) v.findViewById(R.id.description);
            thumbView = (ImageView) v.findViewById(R.id.thumb1);
            cardView = v.findViewById(R.id.cardView);
        }
    }

    public AlbumAdapter(MainActivity activity, List<MediaItem> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final MediaItem album = albums.get(position);
        holder.titleView.setText(album.getTitle());
        // Worded as DetailFragment words its count: "1 song", "2 songs".
        holder.descriptionView.setText(album.getIndex() <= 1 ? album.getIndex() + " song" : album.getIndex() + " songs");
        if (album.getAlbum() == null || album.getAlbum().equals(""))
            Picasso.with(activity).load(R.drawable.ic_default_albulm)
                    .resize(220, 220).noFade().centerCrop()
                    .into(holder.thumbView);
        else Picasso.with(activity).load(Uri.parse("file://" + album.getAlbum()))
                .resize(220, 220).noFade().centerCrop()
                .error(R.drawable.ic_default_albulm)
                .placeholder(R.drawable.ic_default_albulm)
                .into(holder.thumbView);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSongList(0, album.getTitle(), album.getSize(), album.getAlbum());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}

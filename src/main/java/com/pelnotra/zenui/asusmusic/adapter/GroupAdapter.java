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
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List of artists, genres or composers: art, name and song count (MediaItem title, index and
 * album; the id is in size). A tap opens the group's songs with the DetailFragment type taken from
 * mode: 0 means the stored music type (1 artist, 3 genre, 4 composer), any other mode is that type.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

    protected MainActivity activity;
    protected List<MediaItem> groups;
    protected int type;

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView;
        public ImageView thumbView;
        public View cardView;

        public GroupViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            thumbView = v.findViewById(R.id.thumb1);
            cardView = v.findViewById(R.id.cardView);
        }
    }

    /**
     * The type is fixed here, so a later change of the music type does not change what the rows
     * of this list open.
     */
    public GroupAdapter(MainActivity activity, List<MediaItem> groups, int mode) {
        this.activity = activity;
        this.groups = groups;
        this.type = mode == 0 ? PlaybackControl.getMusicType(activity) : mode;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final MediaItem group = groups.get(position);
        holder.titleView.setText(group.getTitle());
        // Worded as DetailFragment words its count: "1 song", "2 songs".
        holder.descriptionView.setText(group.getIndex() <= 1 ? group.getIndex() + " song" : group.getIndex() + " songs");
        if (group.getAlbum() == null || group.getAlbum().equals(""))
            Picasso.with(activity).load(R.drawable.ic_default_albulm)
                    .resize(220, 220).noFade().centerCrop()
                    .into(holder.thumbView);
        else Picasso.with(activity).load(Uri.parse("file://" + group.getAlbum()))
                .resize(220, 220).noFade().centerCrop()
                .error(R.drawable.ic_default_albulm)
                .placeholder(R.drawable.ic_default_albulm)
                .into(holder.thumbView);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSongList(type, group.getTitle(), group.getSize(), group.getAlbum());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}

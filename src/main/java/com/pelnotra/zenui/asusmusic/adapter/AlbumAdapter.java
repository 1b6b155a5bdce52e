/*
 * Shows albums with GroupAdapter's binding and tap handling, only swapping in the item_album cell
 * layout.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.model.MediaItem;

import java.util.List;

/**
 * Album grid: GroupAdapter's rows as grid cells. A tap opens the album's songs (type 0).
 */
public class AlbumAdapter extends GroupAdapter {

    public AlbumAdapter(MainActivity activity, List<MediaItem> albums) {
        super(activity, albums, 0);
        // Mode 0 makes GroupAdapter read the stored music type, so type is set back to 0
        // afterwards; otherwise taps would open that stored type.
        this.type = 0;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false));
    }
}

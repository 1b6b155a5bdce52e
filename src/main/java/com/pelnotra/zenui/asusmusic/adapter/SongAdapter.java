/*
 * Base adapter for track lists on NowPlayingActivity, where the row layout comes from a subclass
 * such as SongTextAdapter. Each bind compares the row's getGenre value with that of the PlayQueue
 * entry at PlaybackControl's current index, to decide whether the row shows a running, stopped or
 * hidden level meter. Tapping a row mostly copies the whole list into the shared PlayQueue, sets
 * the current index to that row and tells the OnProgressListener. The overflow menu is picked by
 * mode and acts on selectedPosition, which must be set before showPopupMenu is called.
 */
package com.pelnotra.zenui.asusmusic.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.MainActivity;
import com.pelnotra.zenui.asusmusic.NowPlayingActivity;
import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.PlayQueue;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.callbacks.OnProgressListener;
import com.pelnotra.zenui.asusmusic.model.TrackDetails;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    protected NowPlayingActivity activity;
    protected List<TrackDetails> songs;
    protected OnProgressListener listener;

    /**
     * -1 means no row is chosen; every menu action checks that it is non-negative before using it.
     */
    protected int selectedPosition = -1;
    /**
     * Selects the overflow menu and what delete does: 0 and 4 have their own menus, and every
     * other value shares the remove menu.
     */
    protected int mode;

    public static class SongViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, descriptionView, indexView;
        public ImageView thumbView;
        public View cardView;
        public VuMeterView vuMeter;
        public ImageButton overflowButton;

        public SongViewHolder(View v, int view_type) {
            super(v);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            cardView = v.findViewById(R.id.cardView);

            overflowButton = v.findViewById(R.id.overflow);

            vuMeter = v.findViewById(R.id.vumeter);
            indexView = v.findViewById(R.id.myTextViewIndex);
            thumbView = v.findViewById(R.id.thumb1);
        }
    }

    public SongAdapter(NowPlayingActivity activity, List<TrackDetails> songs,
                       int mode, OnProgressListener listener) {
        this.activity = activity;
        this.songs = songs;
        this.listener = listener;

        this.mode = mode;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


        }
    };

    @Override
    public void onBindViewHolder(SongViewHolder holder, final int position) {
        // Show the level meter on the row of the track that is currently queued
        if(PlayQueue.songs == null || PlayQueue.songs.size()<=PlaybackControl.getCurrentIndex(activity)||PlaybackControl.getCurrentIndex(activity) < 0           ) {
            // With no queue, or a current index outside it, no row can be the current one, so the
            // meter is hidden and stopped.
            holder.vuMeter.setVisibility(View.INVISIBLE);
            holder.vuMeter.stop(false);
        }else
        if(songs.get(position).getGenre().equals(PlayQueue.songs.get(PlaybackControl.getCurrentIndex(activity)).getGenre())){
            // Outside mode 4 a matching value is enough. In mode 4 the row must also sit at the
            // current index, so only one copy of a repeated track lights up.
            if(mode != 4) {
                holder.vuMeter.setVisibility(View.VISIBLE);
                // The meter runs only while PlaybackControl reports playing; a paused current
                // track keeps a visible but stopped meter.
                if(PlaybackControl.isPlaying(activity))
                    holder.vuMeter.resume(true);
                else
                    holder.vuMeter.stop(false);
            }else
            if (position == PlaybackControl.getCurrentIndex(activity)) {
                holder.vuMeter.setVisibility(View.VISIBLE);
                if(PlaybackControl.isPlaying(activity))
                    holder.vuMeter.resume(true);
                else
                    holder.vuMeter.stop(false);
            } else {
                holder.vuMeter.setVisibility(View.INVISIBLE);
                holder.vuMeter.stop(false);
            }
        }else {
            holder.vuMeter.setVisibility(View.INVISIBLE);
            holder.vuMeter.stop(false);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a valid current entry, the tap starts this list from the tapped row.
                if((PlayQueue.songs==null || PlayQueue.songs.size()<=PlaybackControl.getCurrentIndex(activity)||PlaybackControl.getCurrentIndex(activity) < 0) ){
                    PlaybackControl.setCurrentIndex(activity, position);
                    PlaybackControl.setPlaying(activity, true);

                    List<TrackDetails> songList = new ArrayList<>();
                    // The copy is taken before clear so that, if songs and PlayQueue.songs are the
                    // same list, its items survive the clear.
                    songList.addAll(songs);
                    PlayQueue.songs.clear();
                    PlayQueue.songs.addAll(songList);
                    PlayQueue.bufferPercent = 0;
                    PlayQueue.duration = 0;
                    PlayQueue.currentPosition = 0;

                    listener.onProgress(position);
                }else
                if(songs.get(position).getGenre().equals(PlayQueue.songs.get(PlaybackControl.getCurrentIndex(activity)).getGenre()))
                {
                    // When the tapped track is already current and playing, nothing changes. When
                    // it is paused, the whole list is reloaded and playback starts at this row.
                    if(!PlaybackControl.isPlaying(activity)) {
                        PlaybackControl.setCurrentIndex(activity, position);
                        PlaybackControl.setPlaying(activity, true);

                        // Offsets are zeroed so the chosen track starts from its beginning, not
                        // from the previous track's position; the entry the service has loaded
                        // and paused goes on where it paused.
                        PlayQueue.bufferPercent = 0;
                        PlayQueue.duration = 0;
                        PlayQueue.currentPosition = 0;

                        List<TrackDetails> songList = new ArrayList<>();
                        songList.addAll(songs);
                        PlayQueue.songs.clear();
                        PlayQueue.songs.addAll(songList);

                        listener.onProgress(position);
                    }
                }
                else {
                    // A tap on a different track replaces the queue with this list and starts at
                    // the tapped position.
                    PlaybackControl.setCurrentIndex(activity, position);
                    PlaybackControl.setPlaying(activity, true);

                    List<TrackDetails> songList = new ArrayList<>();
                    songList.addAll(songs);
                    PlayQueue.songs.clear();
                    PlayQueue.songs.addAll(songList);
                    PlayQueue.bufferPercent = 0;
                    PlayQueue.duration = 0;
                    PlayQueue.currentPosition = 0;

                    listener.onProgress(position);
                }



                Message m = handler.obtainMessage();
                m.what = position;
                handler.sendMessage(m);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Removes the item from the shared list and rebinds every row, so click listeners pick up the
     * shifted positions of later rows.
     */
    public void removeItem(int position) {
        songs.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Mode 0 gets the full song menu, mode 4 the queue menu, and every other mode the remove menu.
     */
    protected void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        if (mode == 0) {
            inflater.inflate(R.menu.menu_song, popup.getMenu());
        } else if (mode == 4) {
            inflater.inflate(R.menu.menu_song_remove_from_queue, popup.getMenu());
        } else {
            inflater.inflate(R.menu.menu_song_remove, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new MenuClickListener());
        popup.show();
    }

    /**
     * Each handled item returns true even when no row is selected. Ids not listed return false, so
     * the popup leaves them unhandled.
     */
    class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

        public MenuClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_song_add_to_playlist:
                    if (selectedPosition >= 0) {
                        activity.showAddToPlaylist(songs.get(selectedPosition));
                    }
                    return true;

                case R.id.action_song_ringtone_maker:
                    if (selectedPosition >= 0) {
                        // The activity's ringtoneEnabled flag is passed along with the chosen
                        // track.
                        PlayQueue.openRingtoneMaker(activity, activity.ringtoneEnabled, songs.get(selectedPosition));
                    }
                    return true;
                case R.id.action_song_set_ringtone:
                    if (selectedPosition >= 0) {
                        activity.setAsRingtone(songs.get(selectedPosition));
                    }
                    return true;

                case R.id.action_song_add_to_queue:
                    if (selectedPosition >= 0) {
                        activity.addSongToQueue(songs.get(selectedPosition));
                    }
                    return true;

                // The meaning of delete depends on mode: 0 asks to delete, 1 removes a favourite,
                // 2 removes it from the playlist, 3 removes it from history, and 4 goes to
                // removeSongFromQueue. Any other mode does nothing.
                case R.id.action_song_delete:
                    if (selectedPosition >= 0) {
                        if (mode == 0) {
                            activity.confirmDelete(SongAdapter.this, songs.get(selectedPosition), selectedPosition);
                        } else if (mode == 1) {
                            activity.removeFavourite(songs.get(selectedPosition), selectedPosition);
                        } else if (mode == 2) {
                            activity.removeFromPlaylist(((MainActivity) activity).playlistId,songs.get(selectedPosition));
                        } else if (mode == 3) {
                           activity.removeFromHistory(songs.get(selectedPosition));
                        }else if (mode == 4) {
                            activity.removeSongFromQueue(songs.get(selectedPosition));
                        }
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}

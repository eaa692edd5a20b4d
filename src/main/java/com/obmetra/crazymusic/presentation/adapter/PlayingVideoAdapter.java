/*
 * Draws the player's song list, each row holding a thumbnail, a title and an equalizer that marks
 * the selected row. setItems, setSelectedPosition and setPlaying each change adapter state and
 * then call notifyDataSetChanged. Every visible row is therefore redrawn by getView against the
 * current list, selection and playback flag. Rows are recycled, and getView inflates a row and
 * caches its child views in a holder only when no old view is passed in.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.EllipsizingTextView;
import com.obmetra.crazymusic.presentation.model2.Song;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.util.ArrayList;

public class PlayingVideoAdapter extends BaseAdapter {
    private ArrayList<Song> items = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted before any selection is set; a position past
     * the end of the list highlights no row.
     */
    private int selectedPosition = 0;
    private boolean playing = false;

    public PlayingVideoAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The adapter keeps its own list: the old rows are cleared and the songs passed in copied, so
     * the caller's list is never emptied.
     */
    public void setItems(ArrayList<Song> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder as a tag, so the view lookups below run only
        // for freshly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_playingvideo, parent, false);

            PlayingViewHolder holder = new PlayingViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.cell_playingvideo_imageview_thumbnail);
            holder.title = (EllipsizingTextView) convertView.findViewById(R.id.cell_playingvideo_title);
            holder.equalizer = (EqualizerView) convertView.findViewById(R.id.cell_playingvideo_equalizerView);

            convertView.setTag(holder);
        }

        Song item = items.get(position);
        PlayingViewHolder holder = (PlayingViewHolder) convertView.getTag();

        // A failed load shows the default cover, and images go to Glide's disk cache both as
        // fetched and as transformed.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_default_cover_medium)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Loading into the holder's image view replaces any request still pending on that view, so
        // a recycled row does not end up with the previous song's cover.
        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(item.small_thumb)
                .thumbnail(0.0F)
                .into(holder.thumbnail);

        holder.title.setText(item.title);

        if (selectedPosition == position) {
            // Each branch sets both the colour and the equalizer state, because a recycled row
            // would otherwise keep whatever the last song bound to it left.
            holder.title.setTextColor(0xFFFFC400);
            holder.equalizer.setVisibility(View.VISIBLE);

            // Only the selected row animates its bars, and only while playing; otherwise they stop.
            if (playing) { holder.equalizer.animateBars(); } else { holder.equalizer.stopBars(); }
        } else {
            holder.title.setTextColor(Color.WHITE);
            holder.equalizer.stopBars();
            // INVISIBLE rather than GONE keeps the equalizer's space, so the layout of unselected
            // rows matches the selected one.
            holder.equalizer.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row, saved as the row's tag.
     */
    static class PlayingViewHolder {
        ImageView thumbnail;
        EllipsizingTextView title;
        EqualizerView equalizer;
    }
}

/*
 * Shows user playlists in a RecyclerView, one cell_videolist row per PlaylistInfo with its title,
 * item count and thumbnail. setItems copies entries into the adapter's own list.
 * onCreateViewHolder inflates a row and binds its views through ItemViewHolder, and
 * onBindViewHolder fills that row each time it is shown. The ranking, more, remove and reorder
 * views of the shared layout are always hidden. A tap on a row goes to the ItemEventListener with
 * the bound position.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.EllipsizingTextView;

import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<PlaylistInfo> items = new ArrayList<>();
    private ItemEventListener itemListener;
    private AppUtils displayHelper;

    private Context context;

    /**
     * Title width in pixels, computed once in the constructor.
     */
    private int titleWidth;

    public PlayListAdapter(Context context) {
        this.context = context;
        this.displayHelper = new AppUtils(this.context);

        computeTitleWidth();
    }

    private void computeTitleWidth() {
        AppUtils displayHelper = new AppUtils(context);
        int pageWidth = displayHelper.getScreenWidth();
        int imageWidth = displayHelper.dimenToPx(R.dimen.rankinglist_thumbnail_size);
        int padding = displayHelper.dpToPx(5);
        int moreButtonWidth = displayHelper.dimenToPx(R.dimen.more_button_width);

        // Example: a 720 px screen, a 200 px thumbnail, an 80 px more button and 10 px padding
        // give 720 - 200 - 80 - 100 = 340 px.
        titleWidth = pageWidth - imageWidth - moreButtonWidth - (padding * 10);

    }

    public void setItemListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(ArrayList<PlaylistInfo> items) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter; a
        // null argument throws at addAll. Nothing here tells the RecyclerView about the change, so
        // that is left to the caller.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // i comes from the RecyclerView within getItemCount, so it is a valid index into items.
        final PlaylistInfo item = items.get(i);
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // These views are hidden on every bind, so a row shows only its title, count and
        // thumbnail.
        holder.m_llyRankingInfo.setVisibility(View.GONE);

        holder.m_ivMore.setVisibility(View.GONE);
        holder.m_ivRemoveItem.setVisibility(View.GONE);
        holder.m_ivReorder.setVisibility(View.GONE);
        holder.m_tvCount.setVisibility(View.VISIBLE);

        holder.m_tvTitile.getLayoutParams().width = titleWidth;
        holder.m_tvTitile.setText(item.user_playlist_title);
        // The count is passed as text, because setText with a plain int would treat it as a string
        // resource id.
        holder.m_tvCount.setText(String.valueOf(item.count));
        holder.m_prgLoading.setVisibility(View.VISIBLE);

        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_default_cover_medium)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(item.thumbnail)
                .thumbnail(0.0F)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.m_prgLoading.setVisibility(View.GONE);
                        // Returning false from both callbacks lets Glide still put the image or
                        // the error cover into the thumbnail; the callbacks only hide the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.m_prgLoading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.m_ivThumbnail);

        // The listener captures the position i as bound. itemListener must be set before any tap
        // arrives.
        holder.m_rlyTopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemSelected(v, i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater =  LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.cell_videolist, viewGroup, false);

        return new ItemViewHolder(itemView);
    }

    /**
     * Filled through PlayListAdapter$ItemViewHolder_ViewBinding. Its fields refer to this row's
     * views once the constructor returns.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cell_videolist_layout_top)
        RelativeLayout m_rlyTopContainer;
        @BindView(R.id.cell_videolist_imageview_thumbnail)
        ImageView m_ivThumbnail;
        @BindView(R.id.cell_videolist_layout_rankinginfo)
        LinearLayout m_llyRankingInfo;

        @BindView(R.id.cell_videolist_imageview_removeitem)
        ImageView m_ivRemoveItem;

        @BindView(R.id.cell_videolist_progressbar_loading)
        ProgressBar m_prgLoading;
        @BindView(R.id.cell_videolist_textview_title)
        EllipsizingTextView m_tvTitile;
        @BindView(R.id.cell_videolist_imageview_more)
        ImageView m_ivMore;
        @BindView(R.id.cell_videolist_imageview_reorder)
        ImageView m_ivReorder;
        @BindView(R.id.cell_videolist_textview_count)
        CustomTextView m_tvCount;

        private ItemViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}

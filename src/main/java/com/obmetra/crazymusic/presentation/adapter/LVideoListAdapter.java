/*
 * Supplies list rows for Song items. Each row is inflated from cell_videolist and keeps an
 * ItemViewHolder in the row view's tag. getCount and getView read the items list set by setItems.
 * The flags rankingMode, showMore and showRemove, together with the widths measured once in the
 * constructor, decide what each row shows. getView fills in the title, ranking badge, download
 * state and thumbnail, and sends taps through the dispatch methods to the ItemEventListener.
 * Download progress is drawn by ItemViewHolder.updateDownloadProgress, which is public so callers
 * holding a row's holder can call it again.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.EllipsizingTextView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;
import java.util.List;

public class LVideoListAdapter extends ArrayAdapter<Song> {
    /**
     * Starts empty, so rows appear only after setItems. The list passed to the constructor goes to
     * ArrayAdapter, but getCount and getView never read it.
     */
    private ArrayList<Song> items = new ArrayList<>();
    private ItemEventListener itemListener;
    private AppUtils displayHelper;

    private Context context;

    /**
     * These flags are read on every getView, so a change shows up only when rows are drawn again.
     */
    private boolean rankingMode = false;
    private boolean showMore = false;
    private boolean showRemove = false;

    /**
     * Pixel width forced onto every title view. It is computed once in the constructor from the
     * screen width.
     */
    private int titleWidth;
    /**
     * Pixel width of the ic_new_letter bitmap, used as the width of the ranking column.
     */
    private int iconWidth;

    private VideoDownloadManager downloadChecker;

    /**
     * Both widths are measured here, so the Context must be able to load resources and report the
     * screen width at construction time.
     */
    public LVideoListAdapter(Context context, int textViewResourceId, List<Song> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        displayHelper = new AppUtils(this.context);
        downloadChecker = new VideoDownloadManager(this.context);
        measureIconWidth();
        computeTitleWidth();
    }

    private void measureIconWidth() {
        // The cast requires ic_new_letter to resolve to a bitmap drawable. Any other drawable type
        // makes the constructor throw ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.ic_new_letter);
        iconWidth = drawable.getBitmap().getWidth();
    }

    private void dispatchClick(int position, View view) {
        // Plain taps are ignored while removal is shown, so a row cannot be selected in that mode.
        // Outside that mode itemListener must be set before a tap arrives.
        if (!showRemove)
            itemListener.onItemSelected(view, position);
    }

    private void computeTitleWidth() {
        AppUtils displayHelper = new AppUtils(context);
        int pageWidth = displayHelper.getScreenWidth();
        int imageWidth = displayHelper.dimenToPx(R.dimen.rankinglist_thumbnail_size);
        int padding = displayHelper.dpToPx(5);
        int moreButtonWidth = displayHelper.dimenToPx(R.dimen.more_button_width);

        // Example: a 1080 px screen, a 300 px thumbnail, a 120 px more button and 15 px padding
        // give 1080 - 300 - 120 - 150 = 510 px. A screen narrower than the subtracted total gives
        // a negative width.
        titleWidth = pageWidth - imageWidth - moreButtonWidth - (padding * 10);

    }

    private void dispatchMoreClick(int position, View view) {
        // More taps reach the listener only while the more button is shown.
        if (showMore)
            itemListener.onMoreClick(view, position);
    }

    private void dispatchRemoveClick(int position, View view) {
        // Taps on the start area are dropped unless removal is shown.
        if (showRemove)
            itemListener.onRemoveClick(view, position);
    }

    public void setItemListener(ItemEventListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(ArrayList<Song> items) {
        // Keeps the caller's list itself, not a copy, so later edits to that list change what
        // getCount and getView see. Passing null makes the list count as empty.
        this.items = items;
    }

    public void setRankingMode(boolean rankingMode) {
        this.rankingMode = rankingMode;
    }

    public void setMoreVisible(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The adapter MUST return a non-null view for each position, checking if convert view is reuse
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the list adds the row itself.
            convertView = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.cell_videolist, parent, false);

            ItemViewHolder holder = new ItemViewHolder(convertView);

            // The holder travels with the view in its tag, so a recycled convertView reuses its
            // bound fields instead of looking them up again.
            convertView.setTag(holder);
        }

        // Return if items is null
        if (items == null) {
            return convertView;
        }

        // A position past the end returns the row unchanged. A recycled view then still shows the
        // song it showed before.
        if (position >= items.size()) {
            return convertView;
        }

        try {
            // Retrieving the object from the model based on the position
            final Song item = items.get(position);
            final ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

            // Reused rows keep their earlier visibility, so every branch below sets either the
            // shown or the hidden state explicitly.
            if (rankingMode) {
                holder.m_llyRankingInfo.setVisibility(View.VISIBLE);
                holder.m_llyRankingInfo.getLayoutParams().width = iconWidth;

                // Ranks are shown 1-based: position 0 displays 1.
                holder.m_tvRanking.setText(String.valueOf(position + 1));

                holder.m_ivStatus.setVisibility(View.VISIBLE);
                // rank -1 shows the down arrow, 1 the up arrow and 2 the new badge. Any other
                // value, such as 0, hides the status icon.
                if (item.rank == -1) {
                    holder.m_ivStatus.setBackgroundResource(R.drawable.ic_arrow_down);
                } else if (item.rank == 1) {
                    holder.m_ivStatus.setBackgroundResource(R.drawable.ic_arrow_up);

                } else if (item.rank == 2) {
                    holder.m_ivStatus.setBackgroundResource(R.drawable.ic_new_letter);

                } else {
                    holder.m_ivStatus.setVisibility(View.GONE);
                }

            } else {
                holder.m_llyRankingInfo.setVisibility(View.GONE);
            }

            if (showMore)
                holder.m_ivMore.setVisibility(View.VISIBLE);
            else
                holder.m_ivMore.setVisibility(View.GONE);

            if (showRemove)
                holder.m_ivRemoveItem.setVisibility(View.VISIBLE);
            else
                holder.m_ivRemoveItem.setVisibility(View.GONE);

            holder.m_ivReorder.setVisibility(View.GONE);
            holder.m_tvCount.setVisibility(View.GONE);

            holder.m_tvTitile.getLayoutParams().width = titleWidth;

            String title = item.title;

            // The download symbol is appended only when the manager reports the video as stored
            // and showDownloadIcon is on.
            boolean downloaded = downloadChecker.isVideoDownloaded(item.video_id);
            if (downloaded && AppConfig2.showDownloadIcon)
                title += " " + context.getString(R.string.symbol_download);

            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/awesome.ttf");
            holder.m_tvTitile.setTypeface(font);
            holder.m_tvTitile.setText(title);
            holder.m_prgLoading.setVisibility(View.VISIBLE);

            // A failed load shows the default cover. DiskCacheStrategy.ALL keeps both the fetched
            // data and the resized result on disk.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.ic_default_cover_medium)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // This runs after the title is set. A progress of 100 or more rewrites the title with
            // the download symbol, even when isVideoDownloaded returned false.
            holder.updateDownloadProgress(item.progress, item);

            Glide.with(context)
                    .setDefaultRequestOptions(options)
                    .load(item.small_thumb)
                    .thumbnail(0.0F)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.m_prgLoading.setVisibility(View.GONE);
                            // Returning false lets Glide still place the error drawable into the
                            // thumbnail; this callback only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.m_prgLoading.setVisibility(View.GONE);
                            // Returning false lets Glide set the loaded drawable itself.
                            return false;
                        }
                    })
                    .into(holder.m_ivThumbnail);

            //Click
            holder.m_rlyStart.setOnClickListener(v -> dispatchRemoveClick(position, v));

            //More
            holder.m_rlyMore.setOnClickListener(v -> dispatchMoreClick(position, v));

            // Listeners are set on every bind, so a recycled row reports its current position, not
            // the one it had when it was created.
            holder.m_rlyTopContainer.setOnClickListener(v -> dispatchClick(position, v));

        } catch (Exception ex) {

        }

        // Returning the view containing the image and text
        return convertView;
    }

    /**
     * Holds the looked-up views of one row. It is not attached to a RecyclerView here, only stored
     * in the row's tag. As an inner class it uses the adapter's context in updateDownloadProgress.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cell_videolist_layout_top)
        RelativeLayout m_rlyTopContainer;
        @BindView(R.id.cell_videolist_imageview_thumbnail)
        ImageView m_ivThumbnail;
        @BindView(R.id.cell_videolist_layout_start)
        LinearLayout m_rlyStart;
        @BindView(R.id.cell_videolist_layout_rankinginfo)
        LinearLayout m_llyRankingInfo;
        @BindView(R.id.cell_videolist_imageview_status)
        ImageView m_ivStatus;
        @BindView(R.id.cell_videolist_layout_thumbnail)
        RelativeLayout m_rlyThumbnail;
        @BindView(R.id.cell_videolist_textview_ranking)
        CustomTextView m_tvRanking;
        @BindView(R.id.cell_videolist_imageview_removeitem)
        ImageView m_ivRemoveItem;
        @BindView(R.id.cell_videolist_imageview_black)
        ImageView m_ivBlack;
        @BindView(R.id.cell_videolist_progressbar_loading)
        ProgressBar m_prgLoading;
        @BindView(R.id.cell_videolist_textview_title)
        EllipsizingTextView m_tvTitile;
        @BindView(R.id.cell_videolist_imageview_more)
        ImageView m_ivMore;
        @BindView(R.id.cell_videolist_imageview_reorder)
        ImageView m_ivReorder;
        @BindView(R.id.cell_videolist_layout_more)
        RelativeLayout m_rlyMore;
        @BindView(R.id.cell_videolist_textview_count)
        CustomTextView m_tvCount;
        @BindView(R.id.cell_videolist_progressbar_download)
        RingProgressBar m_prgDownload;

        /**
         * Private, so only the adapter creates holders. After bind, every annotated field refers
         * to a view inside this row.
         */
        private ItemViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        public Drawable getThumbnailDrawable()
        {
            // Returns whatever was last placed in the thumbnail, which may be the default error
            // cover.
            return m_ivThumbnail.getDrawable();
        }

        public void updateDownloadProgress(int progress, Song item) {
            // Only values strictly between 0 and 100 show the dark overlay and the ring. For
            // example, 45 sets the ring to 45, while 0 and 100 both hide them.
            if (progress > 0 && progress < 100) {
                m_ivBlack.setVisibility(View.VISIBLE);

                m_prgDownload.setVisibility(View.VISIBLE);
                m_prgDownload.setProgress(progress);
            } else {
                m_ivBlack.setVisibility(View.GONE);

                m_prgDownload.setVisibility(View.GONE);

                // At 100 or more the title is rebuilt from item.title plus the symbol, replacing
                // whatever text was set. Values of 0 or below only hide the ring.
                if (progress >= 100 && item != null) {
                    if (AppConfig2.showDownloadIcon) {
                        String title = item.title;
                        title += " " + context.getString(R.string.symbol_download);
                        m_tvTitile.setText(title);
                    }
                }
            }
        }
    }
}

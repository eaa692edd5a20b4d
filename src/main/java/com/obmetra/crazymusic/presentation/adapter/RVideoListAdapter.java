/*
 * Shows a list of songs in a RecyclerView. Each row has a thumbnail with a loading spinner, a
 * title, an optional more button, remove icon and reorder handle, and a download ring. Three
 * owner-set flags, moreVisible, removable and reorderable, decide at bind time which controls show
 * and which clicks reach the ItemEventListener. onBindViewHolder reads the shared song list, the
 * download store and a title width computed once in the constructor. The setters call no notify
 * method, so a caller changing items or flags must refresh the list itself.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.presentation.listener.ItemEventListener;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.EllipsizingTextView;
import com.obmetra.crazymusic.presentation.model2.Song;
import com.obmetra.crazymusic.settings.AppConfig2;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.ArrayList;

public class RVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Not static, so updateProgress can reach the adapter's context; its view fields are filled by
     * ButterKnife.bind when the holder is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cell_videolist_layout_top)
        RelativeLayout m_rlyTopContainer;
        @BindView(R.id.cell_videolist_layout_start)
        LinearLayout m_rlyStart;
        @BindView(R.id.cell_videolist_layout_rankinginfo)
        LinearLayout m_llyRankingInfo;
        @BindView(R.id.cell_videolist_layout_more)
        RelativeLayout m_rlyMore;
        @BindView(R.id.cell_videolist_layout_thumbnail)
        RelativeLayout m_rlyThumbnail;

        @BindView(R.id.cell_videolist_imageview_thumbnail)
        ImageView m_ivThumbnail;
        @BindView(R.id.cell_videolist_imageview_removeitem)
        ImageView m_ivRemoveItem;
        @BindView(R.id.cell_videolist_imageview_more)
        ImageView m_ivMore;
        @BindView(R.id.cell_videolist_imageview_reorder)
        ImageView m_ivReorder;
        @BindView(R.id.cell_videolist_imageview_status)
        ImageView m_ivStatus;
        @BindView(R.id.cell_videolist_imageview_black)
        ImageView m_ivBlack;

        @BindView(R.id.cell_videolist_textview_ranking)
        CustomTextView m_tvRanking;
        @BindView(R.id.cell_videolist_textview_count)
        CustomTextView m_tvCount;
        @BindView(R.id.cell_videolist_textview_title)
        EllipsizingTextView m_tvTitile;

        @BindView(R.id.cell_videolist_progressbar_download)
        RingProgressBar m_prgDownload;
        @BindView(R.id.cell_videolist_progressbar_loading)
        ProgressBar m_prgLoading;

        private ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void highlight() {
            this.m_rlyTopContainer.setBackgroundColor(Color.LTGRAY);
        }

        public void unhighlight() {
            this.m_rlyTopContainer.setBackgroundColor(Color.WHITE);
        }

        public void updateProgress(int progress, Song item) {
            // Only a download strictly between 0 and 100 shows the dim overlay and the ring: 45
            // draws the ring at 45, while 0 and 100 both hide it.
            if (progress > 0 && progress < 100) {
                m_ivBlack.setVisibility(View.VISIBLE);
                m_prgDownload.setVisibility(View.VISIBLE);
                m_prgDownload.setProgress(progress);
            } else {
                m_ivBlack.setVisibility(View.GONE);
                m_prgDownload.setVisibility(View.GONE);

                // At 100 or more, with a song and the config flag on, the title is rebuilt with
                // the download symbol, matching what onBindViewHolder writes for an already
                // downloaded song.
                if (progress >= 100 && item != null && AppConfig2.showDownloadIcon) {
                    String text = item.title + " " + context.getString(R.string.symbol_download);
                    this.m_tvTitile.setText(text);
                }
            }
        }

        public Drawable getThumbnailDrawable() {
            return this.m_ivThumbnail.getDrawable();
        }
    }

    private Context context;
    private ArrayList<Song> items = new ArrayList<>();
    private ItemEventListener listener;
    private AppUtils screenHelper;
    /**
     * Asked on every bind whether a song's video is already stored locally.
     */
    private VideoDownloadManager downloadStore;
    /**
     * Set once in the constructor and applied to every title, so a later change in screen width is
     * not picked up by this adapter.
     */
    private int contentWidth;
    private boolean moreVisible = false;
    private boolean reorderable = false;
    private boolean removable = false;

    public RVideoListAdapter(Context context) {
        this.context = context;
        screenHelper = new AppUtils(this.context);
        downloadStore = new VideoDownloadManager(context);

        initWidth();
    }

    // Title width: screen width minus thumbnail, more button and padding
    private void initWidth() {
        AppUtils helper = new AppUtils(context);
        final int screenWidth = helper.getScreenWidth();
        int thumbnailWidth = helper.dimenToPx(R.dimen.rankinglist_thumbnail_size);

        int padding = helper.dpToPx(5);
        int moreBtnWidth = helper.dimenToPx(R.dimen.more_button_width);

        // The padding counts ten times: with a 1080 px screen, a 200 px thumbnail, a 100 px more
        // button and 15 px for 5 dp, the title gets 1080 - 200 - 100 - 150 = 630 px.
        this.contentWidth = screenWidth - thumbnailWidth - moreBtnWidth - padding * 10;
    }

    private void onTopClick(int position, View view) {
        // Row taps select only outside remove mode; the listener must be set before any tap
        // reaches here, or the call throws on null.
        if (!removable) {
            listener.onItemSelected(view, position);
        }
    }

    private void onMoreClick(int position, View view) {
        if (moreVisible) {
            listener.onMoreClick(view, position);
        }
    }

    private void onStartClick(int position, View view) {
        // The start area acts only in remove mode, and then reports a removal request for this
        // row.
        if (removable) {
            listener.onRemoveClick(view, position);
        }
    }

    public Song getItem(int position) {
        // Returns null only for an empty list; any other position out of range still throws.
        return items.size() == 0 ? null : items.get(position);
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Song> items) {
        // Keeps the caller's list itself rather than a copy, so edits the caller makes later
        // appear at the next bind.
        this.items = items;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setReorderable(boolean reorderable) {
        this.reorderable = reorderable;
    }

    public void setMoreVisible(boolean moreVisible) {
        this.moreVisible = moreVisible;
    }

    @Override
    public int getItemCount() {
        // A null list, which setItems allows, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the default type, so onCreateViewHolder ignores viewType and always
        // inflates the same cell.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final Song item = items.get(position);
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // The ranking block and the count text are hidden for every row of this list.
        holder.m_llyRankingInfo.setVisibility(View.GONE);

        // Each flag is applied in both directions, because recycled holders keep the visibility
        // the previous row set.
        if (moreVisible) {
            holder.m_ivMore.setVisibility(View.VISIBLE);
        } else {
            holder.m_ivMore.setVisibility(View.GONE);
        }

        if (removable) {
            holder.m_ivRemoveItem.setVisibility(View.VISIBLE);
        } else {
            holder.m_ivRemoveItem.setVisibility(View.GONE);
        }

        if (reorderable) {
            holder.m_ivReorder.setVisibility(View.VISIBLE);
        } else {
            holder.m_ivReorder.setVisibility(View.GONE);
        }

        holder.m_tvCount.setVisibility(View.GONE);
        holder.m_tvTitile.getLayoutParams().width = this.contentWidth;

        String title = item.title;
        // Download state is asked of the store on every bind, so a download finished elsewhere
        // shows its symbol once the row is bound again.
        boolean downloaded = downloadStore.isVideoDownloaded(item.video_id);
        if (downloaded && AppConfig2.showDownloadIcon) {
            title += " " + context.getString(R.string.symbol_download);
        }

        // The font is read from assets on every bind, and the whole title, including any download
        // symbol, is drawn in it.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/awesome.ttf");
        holder.m_tvTitile.setTypeface(font);
        holder.m_tvTitile.setText(title);

        // Shown before the load starts and hidden by either listener callback, so the spinner goes
        // away whether the thumbnail loads or fails.
        holder.m_prgLoading.setVisibility(View.VISIBLE);

        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_default_cover_medium)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Applies this song's stored progress so a recycled row does not keep the ring or overlay
        // of the song bound before it.
        holder.updateProgress(item.progress, item);
        Glide.with(context)
                .setDefaultRequestOptions(options)
                .load(item.small_thumb)
                .thumbnail(0.0F)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.m_prgLoading.setVisibility(View.GONE);
                        // Returning false leaves Glide to put the image into the view itself; the
                        // listener only hides the spinner.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.m_prgLoading.setVisibility(View.GONE);
                        // Returning false lets Glide go on to show the error cover set in the
                        // options.
                        return false;
                    }
                })
                .into(holder.m_ivThumbnail);

        // Each click lambda captures the position at bind time; if rows move without being bound
        // again, a click reports the old position.
        holder.m_rlyStart.setOnClickListener(view -> onStartClick(position, view));
        holder.m_rlyMore.setOnClickListener(view -> onMoreClick(position, view));
        holder.m_rlyTopContainer.setOnClickListener(view -> onTopClick(position, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_videolist, parent, false);
        return new ItemViewHolder(view);
    }
}

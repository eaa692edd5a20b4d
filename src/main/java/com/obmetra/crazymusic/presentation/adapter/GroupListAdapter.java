/*
 * RecyclerView adapter that fills one cell per PlaylistInfo with a title, a song count, a
 * thumbnail and a delete icon. The title and count text depend on whether the device uses a
 * Japanese locale, and the title source depends on userPlaylist. Thumbnails load through Glide as
 * bitmaps and are cropped square by AppUtils before being shown. Row and delete clicks go to an
 * ItemClickListener together with the bound position. Edit mode shows delete icons and blocks row
 * clicks.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.listener.ItemClickListener;
import com.obmetra.crazymusic.presentation.model2.PlaylistInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows PlaylistInfo rows as cell_categorylist cells, each with a square-cropped thumbnail, a title, a
 * song count and an optional delete button.
 */
public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private VideoDownloadManager videoManager;
    private AppUtils appUtils;

    /**
     * When true, delete icons appear on eligible rows and row clicks are ignored.
     */
    private boolean editMode = false;
    /**
     * Chooses user_playlist_title over the locale-dependent name for each row's title.
     */
    private boolean userPlaylist = false;

    /**
     * Null until setListener is called, and click handlers call it without a check, so a listener
     * must be set before any row can be clicked.
     */
    private ItemClickListener listener = null;
    private ArrayList<PlaylistInfo> items = new ArrayList<>();

    public GroupListAdapter(Context ctx) {
        context = ctx;
        videoManager = new VideoDownloadManager(ctx);
        appUtils = new AppUtils(ctx);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so the caller
     * must trigger a refresh.
     */
    public void setItems(ArrayList<PlaylistInfo> items) {
        this.items = items;
    }

    /**
     * Takes effect only on rows bound after the change, so the caller must refresh the list for
     * visible rows to update.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setUserPlaylist(boolean userPlaylist) {
        this.userPlaylist = userPlaylist;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so null can be passed to setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        final PlaylistInfo item = items.get(position);

        if(userPlaylist) {
            itemHolder.m_tvTitle.setText(item.user_playlist_title);
        } else {
            itemHolder.m_tvTitle.setText(videoManager.isJapaneseLocale() ? item.japan_name : item.english_name);
        }

        // The Japanese form joins number and word with no space and always uses the singular
        // string. Elsewhere, count 2 gives "2 songs", while 1 and also 0 give the singular form,
        // since only counts above 1 take the plural.
        if(videoManager.isJapaneseLocale()) {
            itemHolder.m_tvCnt.setText(String.format(Locale.getDefault(), "%d%s", item.count, context.getString(R.string.song)));
        } else {
            if(item.count > 1) {
                itemHolder.m_tvCnt.setText(String.format(Locale.getDefault(),"%d %s", item.count, context.getString(R.string.songs)));
            } else {
                itemHolder.m_tvCnt.setText(String.format(Locale.getDefault(),"%d %s", item.count, context.getString(R.string.song)));
            }
        }

        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.ic_default_cover_medium)
                .error(R.drawable.ic_default_cover_medium)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Loaded as a Bitmap into a SimpleTarget so it can be cropped square before it is shown.
        Glide.with(context)
                .setDefaultRequestOptions(options)
                .asBitmap()
                .load(item.thumbnail)
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                              if (null != resource) {
                                  // Crops square with 0.45f. A null input or null result leaves the image
                                  // view unchanged.
                                  Bitmap squareBitmap = appUtils.cropSquare(resource, 0.45f);
                                  if (null != squareBitmap) {
                                      itemHolder.m_ivThumbnail.setImageBitmap(squareBitmap);
                                  }
                              }
                          }

                          @Override
                          public void onLoadFailed(Drawable placeholder) {
                              // Clears any bitmap and falls back to the default cover as a
                              // background; any exception here is swallowed, so a failed load
                              // never breaks binding.
                              try {
                                  itemHolder.m_ivThumbnail.setImageBitmap(null);
                                  itemHolder.m_ivThumbnail.setBackgroundResource(R.drawable.ic_default_cover_medium);
                              } catch (Exception ignore) {
                              }
                          }
                      }
                );

        // Rows whose user_playlist_favorite is 1 never get a delete icon, even in edit mode.
        if(editMode && item.user_playlist_favorite != 1) {
            itemHolder.m_ivDelete.setVisibility(View.VISIBLE);
            // The position is captured at bind time, so the listener receives the index the row
            // had when it was last bound.
            itemHolder.m_ivDelete.setOnClickListener((View v) -> onDeleteClicked(position, v));
        } else {
            itemHolder.m_ivDelete.setVisibility(View.GONE);
        }

        itemHolder.m_rlyTopContainer.setOnClickListener((View v) -> onItemClicked(position, v));
    }

    private void onItemClicked(int position, View v) {
        // Row clicks reach the listener only outside edit mode.
        if (!editMode) {
            listener.onItemClick(v, position);
        }
    }

    private void onDeleteClicked(int position, View v) {
        listener.onItemDelete(v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself; the parent is still
        // passed so the layout params are resolved.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_categorylist, parent, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cell_categorylist_layout_top)
        RelativeLayout m_rlyTopContainer;

        @BindView(R.id.cell_categorylist_imageview_thumbnail)
        ImageView m_ivThumbnail;

        @BindView(R.id.cell_categorylist_imageview_delete)
        ImageView m_ivDelete;

        @BindView(R.id.cell_categorylist_textview_title)
        CustomTextView m_tvTitle;

        @BindView(R.id.cell_categorylist_textview_songcnt)
        CustomTextView m_tvCnt;

        @BindView(R.id.cell_categorylist_view_cover)
        View m_vCover;

        private ItemViewHolder( View itemView ) {
            super( itemView );
            // Fills the @BindView fields from itemView through the matching binding class, which
            // throws if any of these ids is missing from cell_categorylist.
            ButterKnife.bind( this , itemView );
        }

        /**
         * Lays a visible light gray overlay over the cell through m_vCover; hideCover removes it
         * from layout entirely.
         */
        public void showCover() {
            m_vCover.setBackgroundColor(Color.LTGRAY);
            m_vCover.setVisibility(View.VISIBLE);
        }

        public void hideCover() {
            m_vCover.setVisibility(View.GONE);
        }
    }
}

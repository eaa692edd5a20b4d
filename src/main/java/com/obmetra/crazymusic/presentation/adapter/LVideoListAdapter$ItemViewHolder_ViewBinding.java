/*
 * Connects the view fields of LVideoListAdapter.ItemViewHolder to the views of one inflated
 * cell_videolist row, and disconnects them later. The constructor looks up each field's view by
 * resource id inside the source view, checks it against the field's declared type and assigns it.
 * unbind drops the holder reference and sets each field back to null, so the holder no longer
 * reaches the row's views. The two are meant to pair up: bind once in the constructor, then unbind
 * once.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.EllipsizingTextView;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

/**
 * ButterKnife.bind finds this class by its name, LVideoListAdapter$ItemViewHolder_ViewBinding, so
 * it must be renamed along with the adapter or its holder.
 */
public class LVideoListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. After unbind it is null, which marks the bindings as
   * cleared.
   */
  private LVideoListAdapter.ItemViewHolder target;

  public LVideoListAdapter$ItemViewHolder_ViewBinding(LVideoListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has a different type, so the
    // row layout must contain every id below. The quoted field text only names the field in that
    // error.
    target.m_rlyTopContainer = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_top, "field 'm_rlyTopContainer'", RelativeLayout.class);
    target.m_ivThumbnail = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_thumbnail, "field 'm_ivThumbnail'", ImageView.class);
    target.m_rlyStart = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_start, "field 'm_rlyStart'", LinearLayout.class);
    target.m_llyRankingInfo = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_rankinginfo, "field 'm_llyRankingInfo'", LinearLayout.class);
    target.m_rlyThumbnail = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_thumbnail, "field 'm_rlyThumbnail'", RelativeLayout.class);
    target.m_tvRanking = Utils.findRequiredViewAsType(source, R.id.cell_videolist_textview_ranking, "field 'm_tvRanking'", CustomTextView.class);
    target.m_ivRemoveItem = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_removeitem, "field 'm_ivRemoveItem'", ImageView.class);
    target.m_ivStatus = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_status, "field 'm_ivStatus'", ImageView.class);
    target.m_ivBlack = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_black, "field 'm_ivBlack'", ImageView.class);
    target.m_prgLoading = Utils.findRequiredViewAsType(source, R.id.cell_videolist_progressbar_loading, "field 'm_prgLoading'", ProgressBar.class);
    target.m_tvTitile = Utils.findRequiredViewAsType(source, R.id.cell_videolist_textview_title, "field 'm_tvTitile'", EllipsizingTextView.class);
    target.m_ivMore = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_more, "field 'm_ivMore'", ImageView.class);
    target.m_ivReorder = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_reorder, "field 'm_ivReorder'", ImageView.class);
    target.m_rlyMore = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_more, "field 'm_rlyMore'", RelativeLayout.class);
    target.m_tvCount = Utils.findRequiredViewAsType(source, R.id.cell_videolist_textview_count, "field 'm_tvCount'", CustomTextView.class);
    target.m_prgDownload = Utils.findRequiredViewAsType(source, R.id.cell_videolist_progressbar_download, "field 'm_prgDownload'", RingProgressBar.class);
  }

  @Override
  public void unbind() {
    LVideoListAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields nulled, the holder no longer keeps the row's views alive. Any use of them
    // after unbind sees null.
    target.m_rlyTopContainer = null;
    target.m_ivThumbnail = null;
    target.m_rlyStart = null;
    target.m_llyRankingInfo = null;
    target.m_rlyThumbnail = null;
    target.m_tvRanking = null;
    target.m_ivRemoveItem = null;
    target.m_ivStatus = null;
    target.m_ivBlack = null;
    target.m_prgLoading = null;
    target.m_tvTitile = null;
    target.m_ivMore = null;
    target.m_ivReorder = null;
    target.m_rlyMore = null;
    target.m_tvCount = null;
    target.m_prgDownload = null;
  }
}

/*
 * Connects the view fields of PlayListAdapter.ItemViewHolder to one row inflated from the same
 * cell_videolist layout the song list uses, binding only the views the playlist row needs. The
 * constructor assigns each field from source by id, with a type check. unbind clears its own
 * reference and then nulls those fields again.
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

/**
 * ButterKnife.bind finds this class by its name, PlayListAdapter$ItemViewHolder_ViewBinding, so
 * renaming the adapter or its holder means renaming this class too.
 */
public class PlayListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PlayListAdapter.ItemViewHolder target;

  public PlayListAdapter$ItemViewHolder_ViewBinding(PlayListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view of another type, throws here with the quoted field named in the
    // message.
    target.m_rlyTopContainer = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_top, "field 'm_rlyTopContainer'", RelativeLayout.class);
    target.m_ivThumbnail = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_thumbnail, "field 'm_ivThumbnail'", ImageView.class);
    target.m_llyRankingInfo = Utils.findRequiredViewAsType(source, R.id.cell_videolist_layout_rankinginfo, "field 'm_llyRankingInfo'", LinearLayout.class);
    target.m_ivRemoveItem = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_removeitem, "field 'm_ivRemoveItem'", ImageView.class);
    target.m_prgLoading = Utils.findRequiredViewAsType(source, R.id.cell_videolist_progressbar_loading, "field 'm_prgLoading'", ProgressBar.class);
    target.m_tvTitile = Utils.findRequiredViewAsType(source, R.id.cell_videolist_textview_title, "field 'm_tvTitile'", EllipsizingTextView.class);
    target.m_ivMore = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_more, "field 'm_ivMore'", ImageView.class);
    target.m_ivReorder = Utils.findRequiredViewAsType(source, R.id.cell_videolist_imageview_reorder, "field 'm_ivReorder'", ImageView.class);
    target.m_tvCount = Utils.findRequiredViewAsType(source, R.id.cell_videolist_textview_count, "field 'm_tvCount'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    PlayListAdapter.ItemViewHolder target = this.target;
    // A second unbind throws, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_rlyTopContainer = null;
    target.m_ivThumbnail = null;
    target.m_llyRankingInfo = null;
    target.m_ivRemoveItem = null;
    target.m_prgLoading = null;
    target.m_tvTitile = null;
    target.m_ivMore = null;
    target.m_ivReorder = null;
    target.m_tvCount = null;
  }
}

/*
 * Binds the six views of one cell_categorylist row to a GroupListAdapter.ItemViewHolder and clears
 * them on unbind. Five views are looked up and cast by type, while m_vCover is fetched as a plain
 * View with no cast.
 */
package com.obmetra.crazymusic.presentation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

public class GroupListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private GroupListAdapter.ItemViewHolder target;

  public GroupListAdapter$ItemViewHolder_ViewBinding(GroupListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.m_rlyTopContainer = Utils.findRequiredViewAsType(source, R.id.cell_categorylist_layout_top, "field 'm_rlyTopContainer'", RelativeLayout.class);
    target.m_ivThumbnail = Utils.findRequiredViewAsType(source, R.id.cell_categorylist_imageview_thumbnail, "field 'm_ivThumbnail'", ImageView.class);
    target.m_ivDelete = Utils.findRequiredViewAsType(source, R.id.cell_categorylist_imageview_delete, "field 'm_ivDelete'", ImageView.class);
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.cell_categorylist_textview_title, "field 'm_tvTitle'", CustomTextView.class);
    target.m_tvCnt = Utils.findRequiredViewAsType(source, R.id.cell_categorylist_textview_songcnt, "field 'm_tvCnt'", CustomTextView.class);
    target.m_vCover = Utils.findRequiredView(source, R.id.cell_categorylist_view_cover, "field 'm_vCover'");
  }

  @Override
  public void unbind() {
    GroupListAdapter.ItemViewHolder target = this.target;
    // Only the first unbind succeeds; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_rlyTopContainer = null;
    target.m_ivThumbnail = null;
    target.m_ivDelete = null;
    target.m_tvTitle = null;
    target.m_tvCnt = null;
    target.m_vCover = null;
  }
}

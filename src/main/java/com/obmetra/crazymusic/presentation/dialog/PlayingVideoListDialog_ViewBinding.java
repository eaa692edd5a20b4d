/*
 * Connects each annotated view field of PlayingVideoListDialog to its view in an inflated
 * hierarchy, and later clears those fields. The constructor fills all five fields. unbind drops
 * the reference to the dialog and nulls the same five fields, and it may run only once.
 */
package com.obmetra.crazymusic.presentation.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmetra.crazymusic.R;

public class PlayingVideoListDialog_ViewBinding implements Unbinder {
  private PlayingVideoListDialog target;

  public PlayingVideoListDialog_ViewBinding(PlayingVideoListDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not of the expected class,
    // and names the field in its message.
    target.m_flyDialogContainer = Utils.findRequiredViewAsType(source, R.id.dialog_playingvideolist_layout_container, "field 'm_flyDialogContainer'", FrameLayout.class);
    target.m_llyDialogBody = Utils.findRequiredViewAsType(source, R.id.dialog_playingvideolist_layout_body, "field 'm_llyDialogBody'", LinearLayout.class);
    target.m_lvPlayingVideo = Utils.findRequiredViewAsType(source, R.id.dialog_playingvideolist_listview, "field 'm_lvPlayingVideo'", ListView.class);
    target.m_tvPlayStateInfo = Utils.findRequiredViewAsType(source, R.id.dialog_playingvideolist_textview_playstateinfo, "field 'm_tvPlayStateInfo'", TextView.class);
    target.m_ivClose = Utils.findRequiredViewAsType(source, R.id.dialog_playingvideolist_imageview_close, "field 'm_ivClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlayingVideoListDialog target = this.target;
    // A second call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding stops holding the dialog even while the
    // fields are being reset.
    this.target = null;

    target.m_flyDialogContainer = null;
    target.m_llyDialogBody = null;
    target.m_lvPlayingVideo = null;
    target.m_tvPlayStateInfo = null;
    target.m_ivClose = null;
  }
}

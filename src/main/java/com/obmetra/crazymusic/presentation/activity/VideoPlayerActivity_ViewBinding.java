/*
 * Connects a VideoPlayerActivity to the views of its inflated layout by assigning each view field
 * from an id lookup, and disconnects it again. The constructor fills every listed field from
 * source. unbind nulls the same fields once and refuses a second call, so the activity no longer
 * holds its views afterwards.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.component.VideoView;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

/**
 * Holds one binding. Build it with a source view that already contains the whole layout, and call
 * unbind exactly once when the views go away.
 */
public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private VideoPlayerActivity target;

  /**
   * Looks up each id under source and casts the view to the field's type. A missing view, or a
   * view of another type, makes ButterKnife throw an IllegalStateException whose message carries
   * the quoted field name, so the layout must provide all 22 ids.
   */
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View source) {
    this.target = target;

    target.mTopContainer = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_container, "field 'mTopContainer'", CoordinatorLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.m_tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_textview_title, "field 'm_tvVideoTitle'", CustomTextView.class);
    target.m_ivDownload = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_download, "field 'm_ivDownload'", ImageView.class);
    target.m_ivFavorite = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_favorite, "field 'm_ivFavorite'", ImageView.class);
    target.m_tvPlayTime = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_textview_playtime, "field 'm_tvPlayTime'", TextView.class);
    target.m_tvDurationTime = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_textview_duration, "field 'm_tvDurationTime'", TextView.class);
    target.m_skbPlay = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_seekbar_play, "field 'm_skbPlay'", SeekBar.class);
    target.m_ivPlayList = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_playlist, "field 'm_ivPlayList'", ImageView.class);
    target.m_ivBackWard = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_backward, "field 'm_ivBackWard'", ImageView.class);
    target.m_ivPlay = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_play, "field 'm_ivPlay'", ImageView.class);
    target.m_ivForward = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_forward, "field 'm_ivForward'", ImageView.class);
    target.m_ivPlayType = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_imageview_playtype, "field 'm_ivPlayType'", ImageView.class);
    target.m_skbVolume = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_seekbar_volume, "field 'm_skbVolume'", SeekBar.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_videoview, "field 'mVideoView'", VideoView.class);
    target.m_rlyVideoPlayer = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_layout_player, "field 'm_rlyVideoPlayer'", RatioRelativeLayout.class);
    target.m_llyDownloadAndLike = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_layout_downandlike, "field 'm_llyDownloadAndLike'", LinearLayout.class);
    target.m_llyPlaySeekbar = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_layout_playseekbar, "field 'm_llyPlaySeekbar'", LinearLayout.class);
    target.m_llyPlayController = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_layout_playcontroller, "field 'm_llyPlayController'", LinearLayout.class);
    target.m_llyVolumeController = Utils.findRequiredViewAsType(source, R.id.activity_videoplayer_layout_volumecontroller, "field 'm_llyVolumeController'", LinearLayout.class);
    target.mLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.loading_progressbar_layout, "field 'mLoadingProgressbar'", RelativeLayout.class);
    target.mBottomBannerAdView = Utils.findRequiredViewAsType(source, R.id.app_bottom_banner_adview, "field 'mBottomBannerAdView'", PublisherAdView.class);
  }

  @Override
  public void unbind() {
    // Reads and clears target before touching any field, so a repeated call reaches the check
    // below and throws instead of nulling the fields twice.
    VideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same 22 fields the constructor set, which drops the activity's references into the
    // view hierarchy.
    target.mTopContainer = null;
    target.mToolbar = null;
    target.m_tvVideoTitle = null;
    target.m_ivDownload = null;
    target.m_ivFavorite = null;
    target.m_tvPlayTime = null;
    target.m_tvDurationTime = null;
    target.m_skbPlay = null;
    target.m_ivPlayList = null;
    target.m_ivBackWard = null;
    target.m_ivPlay = null;
    target.m_ivForward = null;
    target.m_ivPlayType = null;
    target.m_skbVolume = null;
    target.mVideoView = null;
    target.m_rlyVideoPlayer = null;
    target.m_llyDownloadAndLike = null;
    target.m_llyPlaySeekbar = null;
    target.m_llyPlayController = null;
    target.m_llyVolumeController = null;
    target.mLoadingProgressbar = null;
    target.mBottomBannerAdView = null;
  }
}

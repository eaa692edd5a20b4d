/*
 * Binds seventeen views of a YoutubePlayerActivity layout to the activity's fields and clears them
 * again. The constructor looks up each view by its id in the given source view and casts it to the
 * field's type. unbind sets every field back to null and may be called only once.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

public class YoutubePlayerActivity_ViewBinding implements Unbinder {
  private YoutubePlayerActivity target;

  /**
   * findRequiredViewAsType throws if an id is missing from source or the view has another type,
   * and the quoted field name appears in that error, so a layout change that drops or retypes a
   * view fails here rather than later.
   */
  public YoutubePlayerActivity_ViewBinding(YoutubePlayerActivity target, View source) {
    this.target = target;

    target.m_tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_textview_title, "field 'm_tvVideoTitle'", CustomTextView.class);
    target.m_ivFavorite = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_favorite, "field 'm_ivFavorite'", ImageView.class);
    target.m_tvPlayTime = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_textview_playtime, "field 'm_tvPlayTime'", TextView.class);
    target.m_tvDurationTime = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_textview_duration, "field 'm_tvDurationTime'", TextView.class);
    target.m_skbPlay = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_seekbar_play, "field 'm_skbPlay'", SeekBar.class);
    target.m_ivPlayList = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_playlist, "field 'm_ivPlayList'", ImageView.class);
    target.m_ivBackWard = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_backward, "field 'm_ivBackWard'", ImageView.class);
    target.m_ivPlay = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_play, "field 'm_ivPlay'", ImageView.class);
    target.m_ivForward = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_forward, "field 'm_ivForward'", ImageView.class);
    target.m_ivPlayType = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_imageview_playtype, "field 'm_ivPlayType'", ImageView.class);
    target.m_skbVolume = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_seekbar_volume, "field 'm_skbVolume'", SeekBar.class);
    target.mYouTubePlayerView = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_playerview, "field 'mYouTubePlayerView'", YouTubePlayerView.class);
    target.m_llyLike = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_layout_like, "field 'm_llyLike'", RelativeLayout.class);
    target.m_llyPlaySeekbar = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_layout_playseekbar, "field 'm_llyPlaySeekbar'", LinearLayout.class);
    target.m_llyPlayController = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_layout_playcontroller, "field 'm_llyPlayController'", LinearLayout.class);
    target.m_llyVolumeController = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_layout_volumecontroller, "field 'm_llyVolumeController'", LinearLayout.class);
    target.mLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.activity_ytplayer_progressview, "field 'mLoadingProgressbar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // The target is copied locally before the field is cleared, so the nulling below still reaches
    // the activity.
    YoutubePlayerActivity target = this.target;
    // A second unbind finds target already null and throws, which makes a double unbind visible
    // instead of silent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvVideoTitle = null;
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
    target.mYouTubePlayerView = null;
    target.m_llyLike = null;
    target.m_llyPlaySeekbar = null;
    target.m_llyPlayController = null;
    target.m_llyVolumeController = null;
    // After this the activity holds no references to these views, so any later use of them throws
    // a NullPointerException.
    target.mLoadingProgressbar = null;
  }
}

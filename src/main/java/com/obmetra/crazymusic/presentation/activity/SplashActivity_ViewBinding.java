/*
 * Binds SplashActivity's one container field to its view in source with ButterKnife's required
 * lookup; unbind clears the field and the target, and throws IllegalStateException if called
 * twice.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.obmetra.crazymusic.R;

public class SplashActivity_ViewBinding implements Unbinder
{
  private SplashActivity target;
  
  public SplashActivity_ViewBinding(SplashActivity target, View source)
  {
    this.target = target;
    target.mTopContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.activity_splash_layout_topcontainer, "field 'mTopContainer'", FrameLayout.class);
  }
  
  public void unbind()
  {
    SplashActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mTopContainer = null;
  }
}

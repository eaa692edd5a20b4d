/*
 * Switches an activity between immersive fullscreen and normal system bars, and hides or shows a
 * fixed set of views at the same time. hideChrome and showChrome each set the decor view's system
 * UI flags first and then change the visibility of every view passed to the constructor. Either
 * can be called at any time, in any order.
 */
package com.obmetra.crazymusic.data;

import android.app.Activity;
import android.view.View;

public class FullscreenHelper
{
	private Activity activity;
	private View[] views;

	public FullscreenHelper(Activity pActivity, View... pViews)
	{
		activity = pActivity;
		views = pViews;
	}

	private void applyHiddenFlags(View decorView)
	{
		// The LAYOUT_* flags keep content laid out as if the bars were hidden, so it does not jump
		// when they toggle. IMMERSIVE_STICKY lets a swipe bring the bars back only for a short
		// time.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		/* Fullscreen */
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void applyVisibleFlags(View decorView)
	{
		/* Show status bar and navigation bar as usual */
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public void hideChrome()
	{
        /* Hide whole views */
        applyHiddenFlags(activity.getWindow().getDecorView());
		for (View v : views) {
			// GONE rather than INVISIBLE, so the hidden views also give up their layout space.
			v.setVisibility(View.GONE);
            v.invalidate();
		}
	}

    public void showChrome()
    {
        /* Show whole views */
        applyVisibleFlags(activity.getWindow().getDecorView());
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
            v.invalidate();
        }
    }
}

// Stand-in for EqualizerView (eu.gsottbauer:equalizerview, not served): three bars that bounce
// while animating and rest low when stopped.
package eu.gsottbauer.equalizerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class EqualizerView extends View {
    private static final int BARS = 3;
    private static final float REST = 0.2f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bars are always black and a cycle always takes 900 ms here, since no XML attribute
        // is read; the library takes its bar colour and animation length from attributes.
        paint.setColor(Color.BLACK);
    }

    public void animateBars() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBars();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float barWidth = slot * 0.7f;
        for (int n = 0; n < BARS; n++) {
            float level = REST;
            if (animator != null) {
                // Each bar follows the same wave, shifted by a third of a cycle.
                double angle = 2 * Math.PI * (phase + n / (double) BARS);
                level = REST + (1f - REST) * (float) (0.5 + 0.5 * Math.sin(angle));
            }
            float left = n * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, getHeight() * (1f - level), left + barWidth, getHeight(), paint);
        }
    }
}

// Stand-in for RatioRelativeLayout (net.soulwolf.widget:ratiolayout, not served): a RelativeLayout
// whose height follows its width at a width:height ratio, taken from the XML attributes
// layoutAspectRatio (width / height) or widthRatio and heightRatio, or from setAspectRatio.
// Without a ratio it measures as a plain RelativeLayout.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RatioRelativeLayout extends RelativeLayout {
    private float aspectRatio;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float widthRatio = 0f;
        float heightRatio = 0f;
        // Read by name, so the attributes work whatever namespace the layout declares them in.
        for (int n = 0; attrs != null && n < attrs.getAttributeCount(); n++) {
            String name = attrs.getAttributeName(n);
            if ("layoutAspectRatio".equals(name)) {
                aspectRatio = parse(attrs.getAttributeValue(n));
            } else if ("widthRatio".equals(name)) {
                widthRatio = parse(attrs.getAttributeValue(n));
            } else if ("heightRatio".equals(name)) {
                heightRatio = parse(attrs.getAttributeValue(n));
            }
        }
        if (aspectRatio <= 0f && widthRatio > 0f && heightRatio > 0f) {
            aspectRatio = widthRatio / heightRatio;
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0f && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / aspectRatio), MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static float parse(String value) {
        try {
            return value == null ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}

/*
 * Loads a typeface from the app's assets under fonts/, named by the first attribute of the
 * CustomTextView styleable, and sets it on the view. Views built without attributes, or without
 * that attribute, keep the default typeface.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obmetra.crazymusic.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute of the styleable, and it is null when absent.
            // Example: a value of "a.ttf" loads "fonts/a.ttf". Any failure to load is printed and
            // the default typeface stays.
            String fontName = ta.getString(0);
            if (fontName != null) {
                try {
                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                    setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recycled whether or not a font was found, so ta must not be read after this.
            ta.recycle();
        }
    }
}

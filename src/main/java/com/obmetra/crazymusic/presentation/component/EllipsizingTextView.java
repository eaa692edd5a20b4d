/*
 * Truncates text itself to fit the view's line limit, handling start, end and middle ellipsizing
 * by measuring candidate strings with a StaticLayout at the content width until one fits.
 * onTextChanged keeps the text set from outside as fullText and flags a recalculation. onDraw then
 * runs ellipsize, which sets the shortened text while settingText is up, so that change is not
 * taken as new full text. Listeners are called only when the ellipsized state flips. The line
 * limit is read from TextView internals by reflection, and setLineSpacing is mirrored so
 * measurements use the same spacing as the view.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obmetra.crazymusic.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends AppCompatTextView {

    /**
     * Static, so one value is shared by every instance and is rewritten from the string resource
     * by each construction.
     */
    private static String ellipsis;
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    /**
     * The state last reported to listeners. It starts false, so a first pass that does not shorten
     * the text notifies no one.
     */
    private boolean ellipsized;
    /**
     * True only during ellipsize's own setText, so onTextChanged leaves fullText alone.
     */
    private boolean settingText;
    /**
     * The untruncated text last set from outside; every ellipsize pass starts from it.
     */
    private String fullText;
    private boolean needsRecalculation = true;
    /**
     * Kept in step with setLineSpacing; the defaults 1.0 and 0 are TextView's own.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
        ellipsis = context.getString(R.string.ellipsis);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ellipsis = context.getString(R.string.ellipsis);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ellipsis = context.getString(R.string.ellipsis);
    }

    /**
     * Measures at the view's current width minus horizontal padding, with includePad false, so
     * results hold only once the view has a width, as it does by onDraw.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void ellipsize() {
        // -1 means no line limit was found, and then workingText stays fullText.
        final int maxLines = getMaxLines();

        String workingText = fullText;
        boolean ellipsized = false;

        if (maxLines != -1) {
            Layout layout = buildLayout(workingText);
            final int linesCount = layout.getLineCount();
            if (linesCount > maxLines) {
                // We have extra lines, we need to ellipsize
                ellipsized = true;
                if (getEllipsize() == TextUtils.TruncateAt.START) {
                    int i = linesCount - maxLines - 1;
                    workingText = fullText.substring(layout.getLineStart(i)).trim();

                    // Drop leading words until the text fits
                    String withEllipsis = ellipsis + workingText;
                    layout = buildLayout(withEllipsis);
                    while (layout.getLineCount() > maxLines) {
                        // A remainder with no space loses one character per pass instead of a
                        // word.
                        final int firstWordEndIndex = workingText.indexOf(' ');
                        if (firstWordEndIndex == -1) {
                            workingText = workingText.substring(1);
                        } else {
                            workingText = workingText.substring(firstWordEndIndex + 1);
                        }
                        layout = buildLayout(ellipsis + workingText);
                    }
                    workingText = ellipsis + workingText;
                } else if (getEllipsize() == TextUtils.TruncateAt.END) {
                    // Keeps text through the end of the last allowed line, then drops trailing
                    // words until the text plus the ellipsis fits. Example: maxLines 3 cuts at
                    // getLineEnd(2).
                    workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                    // Drop trailing words until the text fits
                    layout = buildLayout(workingText + ellipsis);
                    while (layout.getLineCount() > maxLines) {
                        final int lastSpace = workingText.lastIndexOf(' ');
                        if (lastSpace == -1) {
                            // With no space left, one character is dropped per pass.
                            workingText = workingText.substring(0, workingText.length() - 1);
                        } else {
                            workingText = workingText.substring(0, lastSpace);
                        }
                        layout = buildLayout(workingText + ellipsis);
                    }
                    workingText = workingText + ellipsis;
                } else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
                    // The left part ends after line maxLines/2, and since getLineEnd of the last
                    // line is the text length, the right part starts at length - leftEndIndex + 1.
                    // Example: length 100 with leftEndIndex 40 keeps characters 0 to 39 on the
                    // left and 61 onward on the right.
                    int leftEndIndex = layout.getLineEnd(maxLines / 2);
                    int rightStartIndex = layout.getLineEnd(linesCount - 1) - leftEndIndex + 1;

                    String leftText = fullText.substring(0, leftEndIndex).trim();
                    String rightText = fullText.substring(rightStartIndex).trim();

                    boolean isLeftShortened = false;
                    // Each pass that still overflows trims one side, alternating between them:
                    // first the right part's leading word, then the left part's trailing word,
                    // with a single character as the fallback.
                    do {
                        workingText = leftText + ellipsis + rightText;
                        layout = buildLayout(workingText);
                        if (layout.getLineCount() > maxLines) {
                            if (isLeftShortened) {
                                final int lastSpace = leftText.lastIndexOf(' ');
                                if (lastSpace == -1) {
                                    try {
                                        leftText = leftText.length() - 1 < 0 ? leftText.substring(0, 1) : leftText.substring(0, leftText.length() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    leftText = leftText.substring(0, lastSpace);
                                }
                            } else {
                                final int firstSpace = rightText.indexOf(' ');
                                if (firstSpace == -1) {
                                    rightText = rightText.substring(1);
                                } else {
                                    rightText = rightText.substring(firstSpace + 1);
                                }
                            }
                            isLeftShortened = !isLeftShortened;
                        }
                    } while (layout.getLineCount() > maxLines);
                }
            }
        }
        // settingText is raised around setText so onTextChanged keeps fullText, and finally lowers
        // it even if setText throws.
        if (!workingText.equals(getText())) {
            settingText = true;
            try {
                setText(workingText);
            } finally {
                settingText = false;
            }
        }
        // Cleared so later draws reuse this result until onTextChanged flags a change.
        needsRecalculation = false;

        // Notify listeners when the ellipsized state changes
        if (this.ellipsized != ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    /**
     * Reads TextView's private mMaxMode and mMaximum by reflection and returns mMaximum only when
     * the mode equals the LINES constant, meaning the limit was set in lines. A missing field or
     * an access failure gives -1, which turns ellipsizing off.
     */
    @Override
    public int getMaxLines() {
        int maxLines = -1;
        try {
            Field field1 = TextView.class.getDeclaredField("mMaxMode");
            field1.setAccessible(true);
            int maxMode = field1.getInt(this);
            Field field2 = TextView.class.getDeclaredField("mMaximum");
            field2.setAccessible(true);
            int maximum = field2.getInt(this);
            // LINES is read with getInt(this); for a static field the instance argument is
            // ignored.
            Field field3 = TextView.class.getDeclaredField("LINES");
            field3.setAccessible(true);
            if (maxMode == field3.getInt(this)) {
                maxLines = maximum;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            maxLines = -1;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            maxLines = -1;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            maxLines = -1;
        }
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs lazily at draw time, when the width is known. The setText inside ellipsize does not
        // set the flag again, because settingText suppresses it.
        if (needsRecalculation) {
            ellipsize();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            fullText = text.toString();
            needsRecalculation = true;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored before super so buildLayout measures with the spacing the view uses.
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        super.setLineSpacing(add, mult);
    }

    /**
     * Receives true when the text was shortened and false when the full text fits.
     */
    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}

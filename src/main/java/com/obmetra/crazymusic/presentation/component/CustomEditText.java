/*
 * Gives an edit text a clear icon at its end whenever it holds text, empties the field when a tap
 * lands on that icon, and hides the soft keyboard on Enter. initView registers the view as its own
 * focus, key and text listener and keeps the start drawable that was set at inflation.
 * afterTextChanged picks the end drawable, and onDraw applies both drawables before each draw. The
 * focus callback and two of the text callbacks do nothing.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obmetra.crazymusic.R;

public class CustomEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    public CustomEditText(Context context) {
        this(context, null);
        initView();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        initView();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private Drawable[] compoundDrawables;
    private Drawable startDrawable, clearDrawable;
    private boolean enterPressed = false;

    private void initView() {
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        addTextChangedListener(this);

        // Index 0 is the left compound drawable, so startDrawable is whatever that slot held when
        // initView ran; onDraw reapplies it on every draw.
        compoundDrawables = getCompoundDrawables();
        startDrawable = compoundDrawables[0];
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text yields null, which clears the end slot; any other length loads the clear icon
        // from resources again on each change.
        clearDrawable = length() < 1 ? null : getResources().getDrawable(R.drawable.ic_clear_content);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Checked again here so that empty text always draws without the clear icon, whatever
        // clearDrawable holds.
        if (length() < 1) clearDrawable = null;
        setCompoundDrawablesWithIntrinsicBounds(startDrawable, null, clearDrawable, null);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean actionUp = event.getAction() == MotionEvent.ACTION_UP;
        // The tap must fall between the start of the right compound area and the inner edge of the
        // right padding, which is where the icon sits. Example: width 400, total right padding 60
        // and plain right padding 16 clear the text for x in (340, 384). Only ACTION_UP clears,
        // and the event still goes to super.
        boolean touchRightOfText = event.getX() > getWidth() - getTotalPaddingRight();
        boolean touchLeftOfPadding = event.getX() < getWidth() - getPaddingRight();
        boolean clear = actionUp && touchRightOfText && touchLeftOfPadding;
        if (clear) setText("");
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On both down and up of Enter the keyboard is hidden if the input method is active, and
        // up resets the flag. Returning false lets every key, Enter included, reach the default
        // handling.
        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        if(enterPressed){
            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            if(event.getAction() == KeyEvent.ACTION_UP) enterPressed = false;
        }
        return false;
    }
}

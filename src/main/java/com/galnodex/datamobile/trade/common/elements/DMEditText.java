/*
 * A text input that shows a clear icon in its right compound drawable slot whenever it holds text
 * and is either focused or built with the always-show flag. In init the view registers itself with
 * the platform as its own touch and focus listener. The public setters for those listeners are
 * overridden to only store the caller's listener, which the handlers call after their own work. A
 * tap in the icon area empties the text through onClear and then notifies the clear listener;
 * other finger-up events go on to the caller's touch listener.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnClearTextListener;

@Deprecated
public class DMEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener, OnClearTextListener {

    /**
     * When true, the icon follows the text even without focus, so losing focus does not hide it.
     */
    boolean mAlwaysShowClearButton;
    Drawable mDrawableClearBtn;
    /**
     * Notified after a tap on the icon has emptied the text; may be null.
     */
    OnClearTextListener mClearListener;
    Context mContext;

    public DMEditText(Context context) {
        super(context);
        init(context, null);
    }

    public DMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // super is called because the overridden setters below only store a listener; calling them
        // here would never register this view with the platform.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        mContext = context;

        if (attrs != null) {
            // передача параметров
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.DMEditText,
                    0, 0);

            try {
                // Index 0 of the DMEditText styleable array; false when the attribute is not set.
                mAlwaysShowClearButton = a.getBoolean(0, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycled even when reading throws, since the platform requires each TypedArray
                // to be returned.
                a.recycle();
            }
        }

        initButtons();
    }

    private void initButtons() {
        // The bounds are fixed at 30 by 30 pixels, and onTouch uses their width to place the hit
        // area.
        mDrawableClearBtn = getResources().getDrawable(R.mipmap.ic_clear_orange);
        mDrawableClearBtn.setBounds(0, 0, 30, 30);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // In the default mode, edits made while unfocused leave the icon as it is; otherwise an
        // empty text hides it and any text shows it.
        if (isFocused() || mAlwaysShowClearButton) {
            setClearIconVisible(text != null ? !text.toString().isEmpty() : false);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Stores the caller's listener instead of registering it, so this view stays the platform
        // listener and forwards only finger-up events from onTouch.
        mOnTouchListener = onTouchListener;
    }

    public void setOnClearListener(OnClearTextListener clearListener) {
        mClearListener = clearListener;
    }

    private OnTouchListener mOnTouchListener;

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Same pattern as setOnTouchListener: the stored listener is called at the end of
        // onFocusChange, after the icon has been updated.
        this.mOnFocusChangeListener = onFocusChangeListener;
    }

    private OnFocusChangeListener mOnFocusChangeListener;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // With the always-show flag, losing focus still shows the icon when text is present;
        // without it, losing focus always hides it.
        if (hasFocus || mAlwaysShowClearButton) {
            Editable text = getText();
            setClearIconVisible(text != null ? !text.toString().isEmpty() : false);
        } else
            setClearIconVisible(false);
        if (mOnFocusChangeListener != null)
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Reloads the clear drawable after a caller sets drawables; setClearIconVisible goes
        // through super, so it does not reach this.
        initButtons();
    }

    private Drawable getDisplayedDrawable() {
        // Index 2 of getCompoundDrawables is the right-hand drawable, the slot the clear icon
        // uses.
        return getCompoundDrawables()[2];
    }

    protected void setClearIconVisible(boolean visible) {

        Drawable[] compoundDrawables = getCompoundDrawables();
        // Visibility is judged by whether the right slot holds any drawable at all.
        boolean wasVisible = (getDisplayedDrawable() != null);

        // Skipping matching states avoids resetting the drawables on every keystroke.
        if (visible != wasVisible) {
            Drawable x = null;
            if(visible){
                x = mDrawableClearBtn;
            }
            // Keeps the left, top and bottom drawables and swaps only the right one.
            super.setCompoundDrawables(compoundDrawables[0],
                    compoundDrawables[1], x, compoundDrawables[3]);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final Drawable x = getDisplayedDrawable();
        boolean tappedX = false;
        if (x != null) {
            // нажатие в области иконки очистки справа
            int x_tap = (int) event.getX();
            int y_tap = (int) event.getY();
            // The hit area runs from the icon's drawn left edge to the view's right edge, over
            // the full height. For example, width 400, right padding 16 and bounds width 30
            // give x from 354 to 400.
            int left_x = getWidth() - getPaddingRight() - x.getBounds().width();
            int right_x = getWidth();
            int bottom_y = getBottom() - getTop();
            int top_y = 0;
            tappedX = x_tap >= left_x && x_tap <= right_x && y_tap >= top_y && y_tap <= bottom_y;
            if (tappedX) {
                // Every action inside the icon area returns true, so the view's own touch handling
                // never sees it, but clearing happens only on finger up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ClearData();
                }
                return true;
            }
        }
        // Outside the icon, only finger-up events reach the caller's listener and its return value
        // is ignored; returning false lets the view handle the event as usual.
        if(event.getAction()==MotionEvent.ACTION_UP) {
            if (mOnTouchListener != null) {
                mOnTouchListener.onTouch(view, event);
            }
        }
        return false;
    }

    /**
     * Очистка данных в поле ввода, вызов события
     */
    public void ClearData() {
        onClear();
    }

    @Override
    public void onClear() {
        // setText runs onTextChanged, which hides the icon when focused or in always-show mode,
        // before the clear listener is notified.
        setText("");
        if (mClearListener != null) {
            mClearListener.onClear();
        }
    }
}

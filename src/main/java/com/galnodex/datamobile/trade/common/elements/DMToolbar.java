/*
 * Extends the support Toolbar so its title scrolls as a marquee. Each setTitle call first uses
 * reflection on the private mTitleTextView field to make that TextView single-line with an
 * endlessly repeating marquee, and it stops trying once this succeeds. It then sets the title and
 * marks the TextView selected so the marquee runs.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class DMToolbar extends android.support.v7.widget.Toolbar {

    /**
     * Title TextView captured by setTextMarquee. It stays null until that succeeds, and while it
     * is null selectTitleTextView does nothing.
     */
    TextView ToolbarTitleTextView;
    /**
     * Set to true once setTextMarquee succeeds, after which the reflection is skipped.
     */
    boolean IsMarquee = false;
    Context context;

    public DMToolbar(Context context) {
        super(context);
        this.context = context;
    }

    public DMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DMToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The lookup runs before super.setTitle, so if the title view does not exist yet it
        // returns false and the next setTitle call tries again.
        if (!IsMarquee) IsMarquee = setTextMarquee();   // Установка бегущей строки пробую до тех пор пока не установлю
        super.setTitle(title);                          // Базовая реализация
        selectTitleTextView();                          // Выделяю TextView
    }

    @Override
    public void setTitle(int resTitle) {
        if (!IsMarquee) IsMarquee = setTextMarquee();   // Установка бегущей строки пробую до тех пор пока не установлю
        super.setTitle(resTitle);                       // Базовая реализация
        selectTitleTextView();                          // Выделяю TextView
    }

    // region Бегущая строка (Marquee)

    // Установка бегущей строки Marquee
    private boolean setTextMarquee() {
        try {
            Field f = Toolbar.class.getDeclaredField("mTitleTextView");
            if (f == null) {
                return false;
            }
            // Makes the private field readable. Any reflection failure lands in the catch below
            // and counts as not set.
            f.setAccessible(true);
            Object titleTextView = f.get(this);

            if (titleTextView == null) {
                return false;
            } else {
                ToolbarTitleTextView = (TextView) titleTextView;
                ToolbarTitleTextView.setSingleLine();
                ToolbarTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A limit of -1 makes the marquee repeat forever.
                ToolbarTitleTextView.setMarqueeRepeatLimit(-1);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Выделяю TextView
    public void selectTitleTextView() {
        // A marquee only animates while its TextView is selected, so selection is reapplied after
        // each title change.
        if (ToolbarTitleTextView != null) { ToolbarTitleTextView.setSelected(true); }
    }

   // endregion

}

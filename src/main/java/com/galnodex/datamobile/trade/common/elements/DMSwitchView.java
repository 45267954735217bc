/*
 * Builds a settings row with a title, an optional subtitle, a switch and a bottom separator, all
 * inflated into this RelativeLayout. The constructors that take attributes read them once in
 * initFields and push the values through the public setters. They also make a click anywhere on
 * the row toggle the switch. The checked state lives only in the inner SwitchCompat. The change
 * listener is also kept in a field so it can be detached and restored around silent updates. The
 * checked flag is saved to and restored from a Bundle together with the parent's state.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;

@Deprecated
public class DMSwitchView extends RelativeLayout {

    Context mContext;

    SwitchCompat dmswSwitcher;
    View dmswSeparator;
    TextView dmswTitle;
    TextView dmswSubtitle;
    RelativeLayout dmswRLContent;

    /**
     * Copy of the listener passed to setOnCheckChangedListener, kept so setCheckedWithoutListener
     * can reattach it after a silent change. It is null until that setter runs.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * These fields hold the values read from the styled attributes in initFields. The getters read
     * back from the child views instead, and the setters never assign these fields, so they only
     * reflect the initial attributes.
     */
    private String Title;
    private int TitleColor;
    private float TitleSize;
    private String Subtitle;
    private int SubtitleColor;
    private float SubtitleSize;
    private boolean SubtitleIsShowing;
    private float ContentPaddingLeft;
    private float ContentPaddingTop;
    private float ContentPaddingRight;
    private float ContentPaddingBottom;

    private boolean IsEnabled;
    private boolean IsChecked;

    // Показывать ли разделитель
    private boolean ShowBottomSeparator;

    public DMSwitchView(Context context) {
        super(context);
    }

    public DMSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFields(context, attrs);
    }

    public DMSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initFields(context, attrs);
    }

    public DMSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initFields(context, attrs);
    }

    // Инициализация

    private void initFields(final Context context, AttributeSet attrs) {
        // The TypedArray is released in the finally block even when inflation or a setter throws,
        // so nothing may read it after initFields returns.
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DMSwitchView, 0, 0);
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing true attaches the layout's root to this RelativeLayout, which is why the
            // findViewById calls below can search inside it.
            layoutInflater.inflate(R.layout.custom_dmswitcher, this, true);

            // Элементы макета
            dmswTitle       = (TextView) findViewById(R.id.dmswTitle);
            dmswSubtitle    = (TextView) findViewById(R.id.dmswSubtitle);
            dmswSwitcher    = (SwitchCompat) findViewById(R.id.dmswSwitcher);
            dmswSeparator   = findViewById(R.id.dmswSeparator);
            dmswRLContent   = (RelativeLayout) findViewById(R.id.dmswRLContent);

            // Клик по элементу переключает свитч
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dmswSwitcher.setChecked(!dmswSwitcher.isChecked());
                }
            });

            // Получаем параметры
            Title = styledAttrs.getString(11);
            TitleColor = styledAttrs.getColor(12, Color.BLACK);
            // getDimensionPixelSize returns 0 when the size is unset, and the fallback converts
            // 15dp to pixels, e.g. 30 px at density 2.0. setTitleSize then applies it as a raw
            // pixel size, so it is not scaled twice. A size set to exactly 0 in XML also takes the
            // fallback.
            TitleSize = styledAttrs.getDimensionPixelSize(14, 0);
            if (TitleSize == 0) { TitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()); }

            // Attributes are read by their position in the DMSwitchView styleable array. getString
            // returns null when the attribute is absent, and setTitle or setSubtitle then hides
            // the view.
            Subtitle = styledAttrs.getString(7);
            SubtitleColor = styledAttrs.getColor(8, Color.BLACK);
            SubtitleSize = styledAttrs.getDimensionPixelSize(10, 0);
            if (SubtitleSize == 0) { SubtitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()); }
            SubtitleIsShowing = styledAttrs.getBoolean(9, true);

            IsEnabled = styledAttrs.getBoolean(5, true);
            ShowBottomSeparator = styledAttrs.getBoolean(6, true);

            // Arguments are passed to setContentPadding in left, top, right, bottom order, and
            // that method pads the inner content layout, not this view.
            setContentPadding(
                    styledAttrs.getDimensionPixelSize(1, 0),
                               styledAttrs.getDimensionPixelSize(3, 0),
                                   styledAttrs.getDimensionPixelSize(2, 0),
                                       styledAttrs.getDimensionPixelSize(0, 0));

            // The subtitle text must be set before setSubtitleIsShowing runs, because that method
            // hides the subtitle whenever its text is empty, whatever the flag says.
            setTitle(Title);
            setTitleColor(TitleColor);
            setTitleSize(TitleSize);
            setSubtitle(Subtitle);
            setSubtitleColor(SubtitleColor);
            setSubtitleSize(SubtitleSize);
            setSubtitleIsShowing(SubtitleIsShowing);
            setEnabled(IsEnabled);
            showSeparator(ShowBottomSeparator);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            styledAttrs.recycle();
        }
    }

    // Переключатель

    @Override
    public void setEnabled(boolean enabled) {
        // Both must change together: a disabled row no longer handles row clicks, and the switch
        // has to be disabled separately to stop direct taps on it.
        super.setEnabled(enabled);
        dmswSwitcher.setEnabled(enabled);
    }

    public boolean isChecked() {
        return dmswSwitcher.isChecked();
    }

    public void setChecked(boolean checked) {
        dmswSwitcher.setChecked(checked);
    }

    /**
     * Detaches the listener, changes the state, then reattaches the stored listener, so no
     * callback fires. The listener put back is the one from setOnCheckChangedListener, or null if
     * none was set.
     */
    public void setCheckedWithoutListener(boolean checked) {
        dmswSwitcher.setOnCheckedChangeListener(null);
        dmswSwitcher.setChecked(checked);
        dmswSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Setting the listener here rather than on the switch directly is what lets
     * setCheckedWithoutListener restore it.
     */
    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener l) {
        mOnCheckedChangeListener = l;
        dmswSwitcher.setOnCheckedChangeListener(l);
    }

    // Методы
    // region Заголок и подзаголовок

    public String getTitle() { return dmswTitle.getText().toString(); }

    public String getSubtitle() { return dmswSubtitle.getText().toString(); }

    public void setTitle(String title) {
        // A null or empty title hides the TextView. A later non-empty title sets the text and
        // makes the TextView visible again.
        if (!Utils.nullOrEmpty(title)) { dmswTitle.setText(title); dmswTitle.setVisibility(View.VISIBLE); }
        else { dmswTitle.setVisibility(View.GONE); }                       // Если заголовок не задан
    }

    /**
     * A null subtitle hides the view. A non-null one, even an empty one, only sets the text and
     * leaves visibility unchanged, so setSubtitleIsShowing decides whether it shows.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            dmswSubtitle.setText(subtitle);
        } else {
            dmswSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns pixels, matching the pixel unit that setTitleSize uses.
     */
    public float getTitleSize() { return dmswTitle.getTextSize(); }

    public void setTitleSize(float size) {
        dmswTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public int getTitleColor() { return dmswTitle.getCurrentTextColor(); }

    public void setTitleColor(int color) {
        dmswTitle.setTextColor(color);
    }

    public float getSubtitleSize() { return dmswSubtitle.getTextSize(); }

    public void setSubtitleSize(float size) {
        dmswSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public int getSubtitleColor() { return dmswSubtitle.getCurrentTextColor(); }

    public void setSubtitleColor(int color) {
        dmswSubtitle.setTextColor(color);
    }

    /**
     * Reports the actual visibility, so it returns false when the text is empty even if showing
     * was requested.
     */
    public boolean isSubtitleIsShowing() {
        return (dmswSubtitle.getVisibility() == View.VISIBLE);
    }

    /**
     * Empty text always hides the subtitle, e.g. setSubtitleIsShowing(true) on empty text still
     * leaves it GONE.
     */
    public void setSubtitleIsShowing(boolean showing) {
        if(TextUtils.isEmpty(dmswSubtitle.getText())) dmswSubtitle.setVisibility(View.GONE);
        else dmswSubtitle.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        dmswRLContent.setPadding(left, top, right, bottom);
    }

    /**
     * GONE is used, so a hidden separator also gives up its space.
     */
    public void showSeparator(boolean show) {
        dmswSeparator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    // endregion

    // Возвращает текущее состояние компонента
    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent's state together with the checked flag under the keys that
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("mChecked", isChecked());
        return bundle;
    }

    //  Восстанавливает состояние компоненты из переданных данных
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not built by onSaveInstanceState pass straight to the parent. For a Bundle,
        // setChecked runs first and notifies the listener if the value changes, then the unwrapped
        // parent state is passed on.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            boolean isChecked = bundle.getBoolean("mChecked");
            setChecked(isChecked);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

}

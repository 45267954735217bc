/*
 * A compound view that inflates a layout holding a title, an editable DMEditText and a separator
 * line, then applies styled XML attributes to them. Each setter and getter here except getObjText
 * delegates to those child views, so it needs the layout inflated first. initFields inflates only
 * when attributes are given, so the single-context constructor leaves the children null. Across
 * instance state only the edit text's content is kept, wrapped in a Bundle together with the
 * parent's state.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;

@Deprecated
public class DMEditView extends RelativeLayout {

    Context mContext;
    LinearLayout dmstLLContent;
    TextView dmstTitle;
    DMEditText dmstText;
    View dmstSeparator;

    public DMEditView(Context context) {
        super(context);
        // With null attributes initFields returns at once, so no layout is inflated and the child
        // fields stay null.
        initFields(context, null);
    }

    public DMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFields(context, attrs);
    }

    public DMEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initFields(context, attrs);
    }

    public DMEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initFields(context, attrs);
    }

    private void initFields(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DMEditView, 0, 0);
        try {

            // Inflating with this view as root attaches the layout's children to it, so
            // findViewById on the result finds them.
            View view = inflate(getContext(), R.layout.custom_dmsubtitleeditview, this);
            dmstLLContent = view.findViewById(R.id.dmstLLContent);
            dmstTitle = view.findViewById(R.id.dmstTitle);
            dmstText = view.findViewById(R.id.dmstText);
            dmstSeparator = view.findViewById(R.id.dmstSeparator);

            // Numbers are positions in the DMEditView styleable array. A missing title gives null,
            // which setTitle turns into a hidden title view.
            setTitle(a.getString(9));

            setTitleColor(a.getColor(10, Color.BLACK));

            // A size of 0 means not set. The fallback converts 15 dp to pixels, e.g. 15 × density
            // 2.0 = 30 px, which setTitleSize applies as a pixel size.
            setTitleSize(a.getDimensionPixelSize(11, 0));
            if (getTitleSize() == 0)
                setTitleSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics()));

            // A missing text attribute gives null, which setText ignores, keeping the inflated
            // default.
            setText(a.getString(6));

            setTextColor(a.getColor(7, Color.BLACK));

            setTextSize(a.getDimensionPixelSize(8, 0));
            if (getTextSize() == 0)
                setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics()));

            // Enabled state and separator visibility both default to true when their attributes
            // are absent.
            setEnabled(a.getBoolean(4, true));

            showSeparator(a.getBoolean(5, true));

            // Arguments are left, top, right and bottom, read from styleable positions 1, 3, 2 and
            // 0, each defaulting to 0.
            setContentPadding(a.getDimensionPixelSize(1, 0),
                    a.getDimensionPixelSize(3, 0),
                    a.getDimensionPixelSize(2, 0),
                    a.getDimensionPixelSize(0, 0));

        } catch (Exception e) {
            // Any failure while inflating or reading is only printed, so construction goes on with
            // a partly set up view.
            e.printStackTrace();

        } finally {
            a.recycle();
        }
    }

    /**
     * Получить заголовок
     *
     * @return заголовок
     */
    public String getTitle() {
        // After setTitle has hidden the title for an empty value, this still returns the earlier
        // text.
        return dmstTitle.getText().toString();
    }

    public String getText() {
        return dmstText.getText().toString();
    }

    public DMEditText getObjText() {
        // Exposes the inner edit text so callers can attach clear, focus or touch listeners to it.
        return dmstText;
    }

    /**
     * Установит заголовок
     *
     * @param title - заголовок
     */
    public void setTitle(String title) {
        // When Utils.nullOrEmpty is true the title is hidden with its old text left in place;
        // otherwise the text is set and the view shown.
        if (!Utils.nullOrEmpty(title)) {
            dmstTitle.setText(title);
            dmstTitle.setVisibility(VISIBLE);
        } else
            dmstTitle.setVisibility(GONE);
    }

    public void setText(String title) {
        // Null is ignored and keeps the current text, while an empty string does clear it.
        if (title == null)
            return;
        dmstText.setText(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are set as well, because a container's enabled state does not pass down to
        // its children.
        super.setEnabled(enabled);
        dmstTitle.setEnabled(enabled);
        dmstText.setEnabled(enabled);
    }

    /**
     * Получить размер текста заголовка
     *
     * @return размера текста заголовка
     */
    public float getTitleSize() {
        return dmstTitle.getTextSize();
    }

    /**
     * Установить размер текста заголовка
     *
     * @param size - размера текста заголовка
     */
    public void setTitleSize(float size) {
        // The size is in pixels, the same unit getTitleSize returns, so its value can be passed
        // back unchanged.
        dmstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Получить цвет текста заголовка
     *
     * @return цвет текста заголовка
     */
    public int getTitleColor() {
        return dmstTitle.getCurrentTextColor();
    }

    /**
     * Установить цвет текста заголовка
     *
     * @param color - цвет текста заголовка
     */
    public void setTitleColor(int color) {
        dmstTitle.setTextColor(color);
    }

    /**
     * Получить размер текста нижнего текста
     *
     * @return размер текста нижнего текста
     */
    public float getTextSize() {
        return dmstText.getTextSize();
    }

    /**
     * Установить размер текста нижнего текста
     *
     * @param size - размер текста нижнего текста
     */
    public void setTextSize(float size) {
        // Pixel units, matching getTextSize, as with setTitleSize.
        dmstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Получить цвет текста нижнего текста
     *
     * @return цвет нижнего текста
     */
    public int getTextColor() {
        return dmstText.getCurrentTextColor();
    }

    /**
     * Установить цвет нижнего текста
     *
     * @param color - цвет нижнего текста
     */
    public void setTextColor(int color) {
        dmstText.setTextColor(color);
    }

    /**
     * Отображение нижнего текста в зависимотси от значения
     *
     * @param isShowing - отображение нижнего текста
     */
    public void setTextIsShowing(boolean isShowing) {
        // GONE also removes the edit text from layout instead of leaving blank space.
        dmstText.setVisibility(isShowing ? VISIBLE : GONE);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        dmstLLContent.setPadding(left, top, right, bottom);
    }

    /**
     * Отображение/ сокрытие линии-разделителя
     *
     * @param isShowing - отображение линии-разделителя
     */
    public void showSeparator(boolean isShowing) {
        dmstSeparator.setVisibility(isShowing ? VISIBLE : GONE);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under its own key so onRestoreInstanceState can unwrap and
        // hand it back to super; as with any view, state is saved only when the view has an id.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("mText", getText());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restores the text first, then unwraps the parent state; a state that is not a Bundle
            // goes straight to super.
            setText(bundle.getString("mText"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }
}

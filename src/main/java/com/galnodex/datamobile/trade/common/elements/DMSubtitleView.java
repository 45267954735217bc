package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;

/**
 * Read-only title and subtitle with a separator line, also carrying an arbitrary object and enum
 * for the caller.
 */
@Deprecated
public class DMSubtitleView extends RelativeLayout {

    Context mContext;
    LinearLayout dmstLLContent;
    TextView dmstTitle;
    TextView dmstSubtitle;
    View dmstSeparator;

    Object mInnerObject;
    Enum mInnerEnum;

    /**
     * This constructor skips initFields, so no children are inflated. Accessors that touch them
     * need a view built from XML.
     */
    public DMSubtitleView(Context context) {
        super(context);
    }

    public DMSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFields(context, attrs);
    }

    public DMSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initFields(context, attrs);
    }

    public DMSubtitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initFields(context, attrs);
    }

    private void initFields(Context context, AttributeSet attrs) {

        // maxLines is read from the platform attribute rather than the custom styleable. When
        // absent, the subtitle gets one line.
        TypedArray maxLinesAttr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        // The numeric indices are positions in R.styleable.DMSubtitleView and must stay in step
        // with that declaration.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DMSubtitleView, 0, 0);

        try {
            View view = inflate(context, R.layout.custom_dmsubtitleview, this);
            dmstLLContent = view.findViewById(R.id.dmstLLContent);
            dmstTitle = view.findViewById(R.id.dmstTitle);
            dmstSubtitle = view.findViewById(R.id.dmstSubtitle);
            dmstSeparator = view.findViewById(R.id.dmstSeparator);

            setTitle(a.getString(10));

            setTitleColor(a.getColor(11, Color.BLACK));

            setTitleIsShowing(a.getBoolean(12, true));

            // Zero means the attribute is absent. The fallback is 15dp converted to pixels, e.g.
            // 45 px at density 3.0.
            setTitleSize(a.getDimensionPixelSize(13, 0));
            if (getTitleSize() == 0)
                setTitleSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));

            setSubtitle(a.getString(6));

            setSubtitleMaxLines(maxLinesAttr.getInt(0, 1));

            setSubtitleIsShowing(a.getBoolean(8, true));

            setSubtitleColor(a.getColor(7, Color.BLACK));

            setSubtitleSize(a.getDimensionPixelSize(9, 0));
            if (getSubtitleSize() == 0)
                setSubtitleSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics()));

            setSubtitleIsShowing(a.getBoolean(8, true));

            setEnabled(a.getBoolean(4, true));

            showSeparator(a.getBoolean(5, true));

            // Arguments are left, top, right, bottom, taken from styleable positions 1, 3, 2 and
            // 0.
            setContentPadding(a.getDimensionPixelSize(1, 0),
                    a.getDimensionPixelSize(3, 0),
                    a.getDimensionPixelSize(2, 0),
                    a.getDimensionPixelSize(0, 0));

        } catch (Exception e) {
            // Any failure is only logged, and the setters after the failing one are skipped.
            e.printStackTrace();

        } finally {
            a.recycle();
            maxLinesAttr.recycle();
        }
    }

    /**
     * Получить заголовок
     *
     * @return заголовок
     */
    public String getTitle() {
        return dmstTitle.getText().toString();
    }

    /**
     * Получить подзаголовок, нижний текст
     *
     * @return подзаголовок, нижний текст
     */
    public String getSubtitle() {
        return dmstSubtitle.getText().toString();
    }

    /**
     * Установит заголовок
     *
     * @param title - заголовок
     */
    public void setTitle(String title) {
        // Null keeps the current text. An empty title stays visible, unlike in DMEditView, where
        // it hides the title.
        if (title != null)
            dmstTitle.setText(title);
    }

    /**
     * Установить подзаголовок, нижний текст
     *
     * @param title - подзаголовок, нижний текст
     */
    public void setSubtitle(String title) {
        if (title != null)
            dmstSubtitle.setText(title);
    }

    /**
     * Установить максимальное количество строк
     *
     * @param maxLines - максимальное количество строк
     */
    public void setSubtitleMaxLines(int maxLines) {
        dmstSubtitle.setMaxLines(maxLines);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dmstTitle.setEnabled(enabled);
        dmstSubtitle.setEnabled(enabled);
    }

    public void setIsEnabled(boolean enabled) {
        setEnabled(enabled);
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
     * Получить размер текста подзаголовка, нижнего текста
     *
     * @return размер текста подзаголовка, нижнего текста
     */
    public float getSubtitleSize() {
        return dmstSubtitle.getTextSize();
    }

    /**
     * Установить размер текста подзаголовка, нижнего текста
     *
     * @param size - размер текста подзаголовка, нижнего текста
     */
    public void setSubtitleSize(float size) {
        dmstSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Отображение заголовка в зависимости от значения
     *
     * @param isShowing - отображение заголовка
     */
    public void setTitleIsShowing(boolean isShowing) {
        dmstTitle.setVisibility(isShowing ? VISIBLE : GONE);
    }

    /**
     * Получить цвет текста подзаголовока, нижнего текста
     *
     * @return цвет текста подзаголовока, нижнего текста
     */
    public int getSubtitleColor() {
        return dmstSubtitle.getCurrentTextColor();
    }

    /**
     * Установить цвет текста подзаголовока, нижнего текста
     *
     * @param color - цвет текста подзаголовока, нижнего текста
     */
    public void setSubtitleColor(int color) {
        dmstSubtitle.setTextColor(color);
    }

    /**
     * Установит свойство отображения подзаголовока как пароль (точки)
     */
    public void setPasswordType() {
        // Only the rendering of the subtitle changes; getSubtitle still returns the plain text.
        dmstSubtitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Получить значение отображения подзаголовока. True - отображен. False - скрыт
     *
     * @return значение отображения подзаголовока
     */
    public boolean isSubtitleIsShowing() {
        return dmstSubtitle.getVisibility() == VISIBLE;
    }

    /**
     * Задать значение отображения подзаголовока. True - отображение. False - скрытие
     *
     * @param isShowing - значение отображения
     */
    public void setSubtitleIsShowing(boolean isShowing) {
        dmstSubtitle.setVisibility(isShowing ? VISIBLE : GONE);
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

    /**
     * Only the stored context is replaced. Inflated children keep the context they were created
     * with.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Установить внутренний объект
     *
     * @param object - внутренний объект
     */
    public void setObject(Object object) {
        // The object must be Parcelable or null once the view's state is saved, because
        // onSaveInstanceState casts it.
        this.mInnerObject = object;
    }

    /**
     * Получить внутренний объект
     *
     * @return внутренний объект
     */
    public Object getObject() {
        return mInnerObject;
    }

    /**
     * Установить внутреннее перечисление
     *
     * @param innerEnum - внутреннее перечисление
     */
    public void setEnum(Enum innerEnum) {
        this.mInnerEnum = innerEnum;
    }

    /**
     * Получить внутренне перечисление
     *
     * @return внутренне перечисление
     */
    public Enum getEnum() {
        return mInnerEnum;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putString("mTitle", getTitle());
        // A non-Parcelable object makes this cast throw ClassCastException.
        bundle.putParcelable("mInnerObject", (Parcelable) getObject());
        // Enum implements Serializable, so any enum value or null fits here.
        bundle.putSerializable("mInnerEnum", getEnum());
        bundle.putString("mSubtitle", getSubtitle());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Non-Bundle states are passed to super unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setObject(bundle.getParcelable("mInnerObject"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

}

/*
 * Provides a numeric stepper: an EditText holding a count between minus and plus buttons, inflated
 * from a layout and added as a child. init reads sizes, the start count and the step from styled
 * attributes, sizes the widgets, and wires the buttons to doMinus and doPlus. Those methods parse
 * the text, move it by the step, clamp it to the optional bounds and write it back. The EditText
 * text is the only live value, and getCount parses it on each call. A bound of -1 means no bound,
 * and an optional listener is told after each button step.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;

@Deprecated
public class PlusMinusView extends LinearLayout {

    public enum TypeOperationPlusMinus {
        PLUS,
        MINUS
    }

    Button btnPlus;
    Button btnMinus;
    EditText etCount;
    Context mContext;

    /**
     * Start count read from the attributes. Only init assigns it, so it stays the same across
     * clicks and is what the listener receives as phValue.
     */
    double currentCount = -1;
    double currentStep = 1;
    /**
     * A size of -1 means unset: the widget keeps WRAP_CONTENT and its default text size.
     */
    int buttonsHeight = -1;
    int buttonsWidth = -1;
    int textHeight = -1;
    int textWidth = -1;
    int buttonTextSize = -1;
    int textSize = -1;
    /**
     * A bound of -1 means none, so -1 itself can't serve as a real minimum or maximum.
     */
    double mMinValue = -1;
    double mMaxValue = -1;

    OnPlusMinusClickListener mOnPlusMinusClickListener;


    public interface OnPlusMinusClickListener {
        /**
         * phValue receives currentCount, and phCount receives the parsed count after the step.
         */
        void onClick(TypeOperationPlusMinus typeOperationPlusMinus, double phValue, double phCount);
    }


    // Constructors

    public PlusMinusView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PlusMinusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlusMinusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public PlusMinusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    //Initialisation

    public void init(Context con, AttributeSet attrs, int defStyleAttr) {
        mContext = con;
        try {
            // Count and step are read with getInteger, so only whole numbers come from XML, while
            // doPlus and doMinus accept any double.
            TypedArray styledAttrs = con.getTheme().obtainStyledAttributes(attrs, R.styleable.PlusMinusView, 0, 0);
            currentCount = styledAttrs.getInteger(3, 0);
            currentStep = styledAttrs.getInteger(4, 1);
            buttonsHeight = styledAttrs.getDimensionPixelSize(1, -1);
            buttonsWidth = styledAttrs.getDimensionPixelSize(2, -1);
            textHeight = styledAttrs.getDimensionPixelSize(5, -1);
            textWidth = styledAttrs.getDimensionPixelSize(7, -1);
            buttonTextSize = styledAttrs.getDimensionPixelSize(0, -1);
            textSize = styledAttrs.getDimensionPixelSize(6, -1);
            styledAttrs.recycle();

            LayoutInflater inflater = LayoutInflater.from(con);
            // Inflated without a parent, so the root's layout attributes are not applied and
            // addView below attaches it with default LayoutParams. The children get fresh
            // LinearLayout params here.
            View rootView = inflater.inflate(R.layout.custom_plusminus_view, null);

            btnPlus = (Button) rootView.findViewById(R.id.plvBtnPlus);
            btnMinus = (Button) rootView.findViewById(R.id.plvBtnMinus);
            etCount = (EditText) rootView.findViewById(R.id.plvEtPlus);

            // A size above 0 is used as pixels, while -1 (unset) or 0 falls back to WRAP_CONTENT.
            btnMinus.setLayoutParams(new LayoutParams((buttonsWidth > 0 ? buttonsWidth : LayoutParams.WRAP_CONTENT), (buttonsHeight > 0 ? buttonsHeight : LayoutParams.WRAP_CONTENT)));
            btnPlus.setLayoutParams(new LayoutParams((buttonsWidth > 0 ? buttonsWidth : LayoutParams.WRAP_CONTENT), (buttonsHeight > 0 ? buttonsHeight : LayoutParams.WRAP_CONTENT)));
            etCount.setLayoutParams(new LayoutParams((textWidth > 0 ? textWidth : LayoutParams.WRAP_CONTENT), (textHeight > 0 ? textHeight : LayoutParams.WRAP_CONTENT)));

            etCount.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Without a textWidth, the field is at least 100 pixels wide.
            etCount.setMinWidth(100);
            etCount.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if (textHeight > 0) {
                etCount.setHeight(textHeight);
            }
            if (textWidth > 0) {
                etCount.setWidth(textWidth);
                etCount.setMinimumWidth(textWidth);

            }
            if (buttonTextSize > 0) {
                btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            }
            if (textSize > 0) {
                etCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            // This runs after etCount is found, since setCount does nothing while the field is
            // null.
            setCount(currentCount);

            btnMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A step is allowed only when no minimum is set or the count is above it.
                    // doMinus then clamps, e.g. count 3, step 2, min 2 gives 1, which is clamped
                    // to 2. At the minimum nothing changes and the listener is not called.
                    if ((getMinValue() == -1) || (!(getCount() <= getMinValue()))) {
                        doMinus(currentStep);
                        if (mOnPlusMinusClickListener != null) {
                            mOnPlusMinusClickListener.onClick(TypeOperationPlusMinus.MINUS, currentCount, getCount());
                        }
                    }
                }
            });

            btnPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the minus check: at or above the maximum the click is ignored.
                    // Otherwise doPlus clamps, e.g. count 9, step 2, max 10 gives 11, which is
                    // clamped to 10.
                    if ((getMaxValue() == -1) || (!(getCount() >= getMaxValue()))) {
                        doPlus(currentStep);
                        if (mOnPlusMinusClickListener != null) {
                            mOnPlusMinusClickListener.onClick(TypeOperationPlusMinus.PLUS, currentCount, getCount());
                        }
                    }
                }
            });

            // Added last, so an exception anywhere above leaves this view with no children.
            addView(rootView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // Methods

    public void doPlus(double value) {
        // Does nothing until init has found the EditText. The result is written back as text,
        // which is the only place the value is stored.
        if (etCount != null) {
            double tmpVal = getCount();
            tmpVal += value;
            if ((getMaxValue() != -1) && tmpVal > getMaxValue()) {
                tmpVal = getMaxValue();
            }
            etCount.setText(Utils.formatDouble(tmpVal));
        }
    }

    public void doMinus(double value) {
        if (etCount != null) {
            double tmpVal = getCount();
            tmpVal -= value;
            if ((getMinValue() != -1) && tmpVal < getMinValue()) {
                tmpVal = getMinValue();
            }
            etCount.setText(Utils.formatDouble(tmpVal));
        }
    }

    public void setCount(double ph) {
        if (etCount != null) {
            etCount.setText(Utils.formatDouble(ph));
        }
    }

    public double getCount() {
        if (etCount != null) {
            // Empty text counts as 0, so a minus click on an empty field steps down from 0.
            if (!Utils.nullOrEmpty(etCount.getText().toString())){
                //В строчке ниже Double.parseDouble по логике раастановки сепаратора отслеживает запятую и чиитает ее как точку
                return Double.parseDouble(etCount.getText().toString().replace(",","."));
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    // Обработчик клика, обрабатыывющий все нажатия
    public void setOnPlusMinusClickListener(OnPlusMinusClickListener mOnPlusMinusClickListener) {
        this.mOnPlusMinusClickListener = mOnPlusMinusClickListener;
    }

    // Обработчик клика, обрабатыывющий все нажатия
    public OnPlusMinusClickListener getOnPlusMinusClickListener() {
        return mOnPlusMinusClickListener;
    }

    // Кнока Плюс
    public Button getBtnPlus() {
        return btnPlus;
    }

    /**
     * Only replaces the stored reference. The new button is not added to this layout and does not
     * get the click handler, which stays on the original button.
     */
    public void setBtnPlus(Button btnPlus) {
        this.btnPlus = btnPlus;
    }

    // Кнока Минус
    public Button getBtnMinus() {
        return btnMinus;
    }

    public void setBtnMinus(Button btnMinus) {
        this.btnMinus = btnMinus;
    }

    public double getMinValue() {
        return mMinValue;
    }

    /**
     * The bound is checked only by the button handlers and in doPlus and doMinus. setCount and
     * typed input are not clamped.
     */
    public void setMinValue(double mMinValue) {
        this.mMinValue = mMinValue;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(double mMaxValue) {
        this.mMaxValue = mMaxValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the buttons are disabled, so the EditText stays editable.
        btnMinus.setEnabled(enabled);
        btnPlus.setEnabled(enabled);
    }
}

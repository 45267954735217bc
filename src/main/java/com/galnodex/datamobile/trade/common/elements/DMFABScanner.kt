/*
 * Creates the scan FloatingActionButton with a fixed icon, an orange ripple, an orange background
 * tint and a 2 dp elevation. Every constructor stores its arguments and then calls init, and
 * newInstanse builds a button from code without XML attributes.
 */
package com.galnodex.datamobile.trade.common.elements

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import com.galnodex.datamobile.trade.R

/**
 * Класс контрола кнопки сканирования
 */
class DMFABScanner : FloatingActionButton {
    var currentContext: Context?=null;
    var attrs: AttributeSet? = null
    var defStyleAttr: Int = 0

    /**
     * Различные конструкторы класса
     */
    constructor(context: Context) : super(context) {
        this.currentContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.currentContext = context
        this.attrs = attrs
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.currentContext = context
        this.attrs = attrs
        this.defStyleAttr = defStyleAttr
        init()
    }

    fun init() {
        try {
            // Any failure while loading these resources is printed and swallowed, and the button
            // keeps whatever appearance it already had.
            setImageResource(R.mipmap.ic_photo_scanner)
            setRippleColor(context.resources.getColor(R.color.res_flowbutton_orange_ripple))
            backgroundTintList = ContextCompat.getColorStateList(context, R.color.res_flowbutton_orange_background)
            compatElevation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, context.resources.displayMetrics)
        } catch (exin: Exception) {
            exin.printStackTrace()
        }
    }

    companion object {
        fun newInstanse(mContext: Context): DMFABScanner {
            // R.style.DMFab is passed in the defStyleAttr position with null attrs, and it is also
            // kept in the defStyleAttr field.
            return DMFABScanner(mContext, null, R.style.DMFab)
        }
    }
}

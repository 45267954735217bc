/*
 * Customises the AppCompat search field for the app: after the superclass builds its internal
 * layout, init looks up the inner views by id, swaps in the app's background and icons, and keeps
 * the construction arguments. Callers attach a DMToolbar through setToolbar and drive the field
 * with openSearch, closeSearch and setText, which act through the iconified state or the inner
 * text view found in init.
 */
package com.galnodex.datamobile.trade.common.elements

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.SearchView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.galnodex.datamobile.trade.R

// Специальное поисковое поле
class DMSearchView : SearchView {

    var CurrentToolbar: DMToolbar? = null
    var CurrentContext: Context? = null
    var attrs: AttributeSet? = null
    var defStyleAttr: Int = 0

    internal var ButtonFilter: ImageButton? = null

    private var mSearchViewSubmitArea: LinearLayout? = null
    private var mSearchEditFrame: View? = null
    private var mSearchPlate: LinearLayout? = null
    private var mSubmitArea: View? = null
    private var mSearchButton: ImageView? = null
    private var mGoButton: ImageView? = null
    private var mCloseButton: ImageView? = null
    private var mVoiceButton: ImageView? = null
    private var mCollapsedIcon: ImageView? = null

    private var mSearchHintIcon: Drawable? = null
    private var mDropDownAnchor: View? = null
    private var mSearchSrcTextView: SearchAutoComplete? = null


    /**
     * No attribute set is passed here, so the properties still hold their defaults and init
     * receives a null AttributeSet and style 0.
     */
    constructor(context: Context) : super(context) {
        this.CurrentContext = context
        this.init(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.CurrentContext = context
        this.attrs = attrs
        this.init(context, attrs, defStyleAttr)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.CurrentContext = context
        this.attrs = attrs
        this.defStyleAttr = defStyleAttr
        this.init(context, attrs, defStyleAttr)
    }

    /**
     * Runs after the super constructor, so the inner views looked up by id already exist as
     * children of this view. A missing id yields null, and the null-safe calls below then skip
     * that view. Any exception is printed and swallowed, which leaves the stock look in place.
     */
    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        try {
            this.CurrentContext = context
            this.attrs = attrs
            this.defStyleAttr = defStyleAttr

            mSearchViewSubmitArea = this.findViewById(R.id.search_plate)
            mSearchEditFrame = this.findViewById(R.id.search_edit_frame)
            mSearchPlate = this.findViewById(R.id.search_plate)
            mSubmitArea = this.findViewById(R.id.submit_area)
            mSearchButton = this.findViewById(R.id.search_button)
            mGoButton = this.findViewById(R.id.search_go_btn)
            mCloseButton = this.findViewById(R.id.search_close_btn)
            mVoiceButton = this.findViewById(R.id.search_voice_btn)
            mCollapsedIcon = this.findViewById(R.id.search_mag_icon)
            mSearchSrcTextView = this.findViewById(R.id.search_src_text)

            mSearchEditFrame?.setBackgroundResource(R.drawable.background_dmsearchview_openned)
            mSearchButton?.setImageResource(R.mipmap.ic_search_white)
            mCloseButton?.setImageResource(R.mipmap.ic_close_orange)

            // The listener returns false, so key events are not consumed and keep their default
            // handling.
            this.setOnKeyListener { view, i, keyEvent ->
                false
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
    fun setToolbar(dmToolbar: DMToolbar) {
        this.CurrentToolbar = dmToolbar
    }
    /**
     * Does nothing when the text is null or when init did not find the inner text field.
     */
    fun setText(mText: String?) {
        val editText: SearchAutoComplete? = mSearchSrcTextView
        if (mText != null && editText != null) {
            editText.setText(mText)
        }
    }

    // Раскрывает поле поиска
    fun openSearch() {
        this.isIconified = false
    }
    /**
     * Works like openSearch() followed by setText, so the field opens already holding mText.
     */
    fun openSearch(mText: String) {
        this.isIconified = false
        this.setText(mText)
    }

    // Сворачивает поле поиска
    fun closeSearch() {
        this.isIconified = true
    }


}

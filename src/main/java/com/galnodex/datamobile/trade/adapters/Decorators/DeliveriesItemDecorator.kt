/*
 * A RecyclerView item decoration that caches the list's adapter as AdapterDocs on the first offset
 * request and reads the adapter position of each laid-out child; it also offers a helper that
 * builds a TextView styled with DMTextStyle on the app-wide Core context.
 */
package com.galnodex.datamobile.trade.adapters.Decorators

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core

import java.util.Date

class DeliveriesItemDecorator : RecyclerView.ItemDecoration() {
    internal var mAdapter: AdapterDocs? = null

    internal var mLastDate:Date? = null
    internal var mHeight = 70

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        // The adapter is looked up only on the first call, and every later call reuses it even if
        // the RecyclerView's adapter is replaced.
        if (mAdapter == null) {
            mAdapter = parent.adapter as AdapterDocs
        }
        if (mAdapter == null) return
        val pos = parent.getChildAdapterPosition(view)
        // getChildAdapterPosition returns NO_POSITION (-1) for views that are not bound or are
        // being removed, so those are skipped.
        if (pos >= 0) {
            mAdapter!!.itemCount
        }
    }

    /**
     * Returns null when the themed TextView cannot be created, after printing the stack trace.
     */
    fun getTextView(mText: String): TextView? {
        try {
            val textView = TextView(ContextThemeWrapper(Core.context, R.style.DMTextStyle), null, 0)
            textView.text = mText
            return textView
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

}

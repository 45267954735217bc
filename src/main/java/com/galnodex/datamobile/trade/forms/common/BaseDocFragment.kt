package com.galnodex.datamobile.trade.forms.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnCheckoutPageListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument

abstract class BaseDocFragment<A : DMBaseDocActivity, D : BaseDocument> : DMBaseFragment() {
    lateinit var onCheckoutPageListener: OnCheckoutPageListener
    var isCanPressBack = true
    val docActivity: A
        get() = parentActivity as A
    val doc get(): BaseDocument? {
        return docActivity.doc
    }

    open fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, viewId: Int): View {
        super.onCreateView(inflater, container,null)
        // Throws if inflater is null. The view is returned unattached, leaving the container to
        // add it.
        return inflater!!.inflate(viewId, container, false)
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the press, so setting isCanPressBack to false keeps the user on
        // this screen.
        return !isCanPressBack
    }
}

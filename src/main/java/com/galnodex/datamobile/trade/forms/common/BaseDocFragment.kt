/*
 * Gives document fragments typed access to their host activity and its current document, a
 * layout-inflation helper and a flag that decides whether a back press is reported as handled.
 * docActivity casts the parent activity to A, and doc, getDoc and every activity alias go through
 * it, so each read asks the host again.
 */
package com.galnodex.datamobile.trade.forms.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnCheckoutPageListener
import com.galnodex.datamobile.trade.common.objects.BaseDocument

abstract class BaseDocFragment<A : DMBaseDocActivity, D : BaseDocument> : DMBaseFragment() {
    /**
     * The JVM getter is renamed so it does not clash with the explicit getOnCheckoutPageListener
     * below; reading either before assignment throws UninitializedPropertyAccessException.
     */
    @get:JvmName("onCheckoutPageListenerValue")
    lateinit var onCheckoutPageListener: OnCheckoutPageListener
    fun getOnCheckoutPageListener(): OnCheckoutPageListener = onCheckoutPageListener
    var isCanPressBack = true
    val docActivity: A
        get() = parentActivity as A
    /**
     * May be null; the value is whatever the host activity returns at the moment of the call.
     */
    val doc @JvmName("docValue") get(): BaseDocument? {
        return docActivity.getDoc()
    }
    fun getDoc(): BaseDocument? = doc

    /**
     * Activity документа с её собственным типом (та же, что docActivity). Fragment.getActivity()
     * остаётся как есть.
     */
    val activity: A
        @JvmName("getDocTypedActivity") get() = docActivity
    /**
     * These aliases all return the same cast host activity.
     */
    val activityOwner: A get() = docActivity
    val orderActivity: A get() = docActivity
    val refundActivity: A get() = docActivity
    val deliveryActivity: A get() = docActivity

    /**
     * Passes null saved state to the base call and drops its result, then inflates viewId using
     * the container's layout params without attaching it.
     */
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, viewId: Int): View {
        super.onCreateView(inflater, container,null)
        return inflater!!.inflate(viewId, container, false)
    }

    override fun onBackPressed(): Boolean {
        // Returns true only when isCanPressBack has been set to false, reporting the press as
        // handled.
        return !isCanPressBack
    }
}

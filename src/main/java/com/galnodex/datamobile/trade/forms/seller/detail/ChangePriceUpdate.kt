/*
 * Changes one order detail's price through the fragment, stores the outcome in a shared BooleanRef
 * and refreshes the content on success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.OrderDetail

import kotlin.jvm.internal.Ref

class ChangePriceUpdate(
    private val details: FragmentOrderDetails,
    private val result: Ref.BooleanRef,
    private val detail: OrderDetail?,
    private val newPrice: Double,
) {
    suspend fun run() {
        if(details.isCoroutineCanceled) return
        // A null detail returns early and leaves result untouched.
        val _detail = detail ?: return
        result.element = details.changePriceCoroutine(_detail, newPrice)
        if (result.element) details.updateContent()
    }
}

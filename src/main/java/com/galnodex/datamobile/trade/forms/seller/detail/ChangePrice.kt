/*
 * Adds or changes an article's line at the given quantity and price, passes success back through
 * result, and refreshes the content on success.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import kotlin.jvm.internal.Ref

suspend fun FragmentOrderDetails.changePrice(
    result: Ref.BooleanRef,
    artChar: ArtChar?,
    qty: Double,
    newPrice: Double,
    barcodeArgs: BarcodeArgs?
) {
    // A cancelled coroutine or a null artChar returns without touching result.
    if (isCoroutineCanceled) return
    if (artChar == null) return

    result.element = addOrChangeItemCoroutine(artChar, qty, newPrice, barcodeArgs)

    if (result.element)
        updateContent()
}

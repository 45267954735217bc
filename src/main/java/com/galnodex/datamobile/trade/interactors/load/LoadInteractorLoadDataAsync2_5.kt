package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * The stack alone supplies the clear flag; this wrapper adds no other logic.
 */
internal suspend fun LoadInteractor.loadBarcodes(currentStack: Stack, onProgress: (String) -> Unit) {
    barcodeLoadRestInteractor.loadData(currentStack.isClearBarcodes(), onProgress)
}

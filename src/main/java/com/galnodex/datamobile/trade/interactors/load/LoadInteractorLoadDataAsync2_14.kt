package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * The clear flag for delivery cancel reasons comes from isClearDeliveryReasonsCancel on the stack.
 */
internal suspend fun LoadInteractor.loadDeliveryReasonsCancel(currentStack: Stack, onProgress: (String) -> Unit) {
    deliveryReasoncancelLoadRestInteractor.loadData(currentStack.isClearDeliveryReasonsCancel(), onProgress)
}

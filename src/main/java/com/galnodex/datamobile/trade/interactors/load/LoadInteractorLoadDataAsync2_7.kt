package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * Values pass isClearPropertyValues, a different flag from the one loadProperties passes.
 */
internal suspend fun LoadInteractor.loadPropertyValues(currentStack: Stack, onProgress: (String) -> Unit) {
    propertyValuesLoadRestInteractor.loadData(currentStack.isClearPropertyValues(), onProgress)
}

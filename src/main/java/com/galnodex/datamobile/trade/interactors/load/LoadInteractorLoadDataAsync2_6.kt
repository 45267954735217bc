package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * Properties pass isClearProperties; their values load separately through loadPropertyValues.
 */
internal suspend fun LoadInteractor.loadProperties(currentStack: Stack, onProgress: (String) -> Unit) {
    propertyLoadRestInteractor.loadData(currentStack.isClearProperties(), onProgress)
}

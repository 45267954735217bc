package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * The clear flag comes from the stack, and onProgress is handed straight to the art loader.
 */
internal suspend fun LoadInteractor.loadArts(currentStack: Stack, onProgress: (String) -> Unit) {
    artLoadRestInteractor.loadData(currentStack.isClearArts(), onProgress)
}

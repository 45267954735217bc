package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * Uses isClearArts, the same stack flag that loadArts passes to its loader.
 */
internal suspend fun LoadInteractor.loadArtChars(currentStack: Stack, onProgress: (String) -> Unit) {
    artCharLoadRestInteractor.loadData(currentStack.isClearArts(), onProgress)
}

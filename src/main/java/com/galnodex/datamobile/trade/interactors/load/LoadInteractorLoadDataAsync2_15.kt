package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * Art images pass isClearImages, not isClearArts, so their flag is set separately.
 */
internal suspend fun LoadInteractor.loadArtImages(currentStack: Stack, onProgress: (String) -> Unit) {
    artImageLoadRestInteractor.loadData(currentStack.isClearImages(), onProgress)
}

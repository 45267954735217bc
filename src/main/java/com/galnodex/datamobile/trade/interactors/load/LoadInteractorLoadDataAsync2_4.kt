package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.common.objects.Stack

/**
 * Complex chars read their own stack flag, isClearComplexArtChars, unlike loadArtChars.
 */
internal suspend fun LoadInteractor.loadComplexArtChars(currentStack: Stack, onProgress: (String) -> Unit) {
    complexArtCharLoadRestInteractor.loadData(currentStack.isClearComplexArtChars(), onProgress)
}

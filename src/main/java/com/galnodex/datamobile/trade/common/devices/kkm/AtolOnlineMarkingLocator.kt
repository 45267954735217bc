/*
 * Wraps a marked position as a no-argument function. When invoked, it strips unprintable symbols
 * from the raw barcode and asks MarkingLocator for the matching Marking, which may be null.
 */
package com.galnodex.datamobile.trade.common.devices.kkm

import com.galnodex.datamobile.trade.common.extensions.removeUnprintableSymbols
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.marking.types.Marking

internal class AtolOnlineMarkingLocator(private val mark: AtolOnline.MarkedPosition): () -> Marking? {

    override fun invoke(): Marking? = MarkingLocator.getMarkingInstanceByBarcode(mark.rawBarcode.removeUnprintableSymbols())

}

/*
 * Contract with a single getStack call that returns nothing to its caller.
 */
package com.galnodex.datamobile.trade.interactors.load.interfaces

interface IStackLoadInteractor {
    fun getStack()
}

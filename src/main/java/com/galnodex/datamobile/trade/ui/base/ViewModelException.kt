/*
 * Pairs the event that failed with the throwable it raised.
 */
package com.galnodex.datamobile.trade.ui.base

data class ViewModelException<E>(val event: E, val throwable: Throwable)

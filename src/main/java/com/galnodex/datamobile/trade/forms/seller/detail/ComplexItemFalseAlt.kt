/*
 * Reports a fixed false result without reading any of the fragment's state.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

suspend fun FragmentOrderDetails.getComplexItemResultFalseAlt(): Boolean { return false }

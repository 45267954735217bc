/*
 * Always returns false, whatever the state of the order details fragment.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

suspend fun FragmentOrderDetails.getComplexItemResultFalse(): Boolean { return false }

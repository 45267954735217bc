/*
 * Always answers true without reading any state of the fragment.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

suspend fun FragmentOrderDetails.getComplexItemResultTrue(): Boolean { return true }

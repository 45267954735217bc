/*
 * Looks up the delivery address coordinates and opens map navigation to them; a null result shows
 * an error message instead.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun FragmentTaskDetails.openDeliveryMapAction() {
    val latLng = viewModel.loadDeliveryAddressLatLng(parentActivity)
    if (latLng != null) {
        Utils.openDeliveryMapNavigation(parentActivity, latLng)
    }
    else {
        Utils.showError(getString(R.string.res_error_get_lat_lng))
    }
}

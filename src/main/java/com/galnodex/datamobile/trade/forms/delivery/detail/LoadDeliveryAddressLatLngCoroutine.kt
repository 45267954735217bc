/*
 * Geocodes the current delivery's address into coordinates through GeocoderHelper, passing an
 * empty string when the address is null.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.Context
import com.galnodex.datamobile.trade.common.GeocoderHelper
import com.galnodex.datamobile.trade.common.LatLngWrapper

suspend fun loadDeliveryAddressLatLngOperation(context: Context, viewModel: DeliveryDetailsViewModel): LatLngWrapper {
    val address = viewModel.currentDelivery.address
    return GeocoderHelper.getLangLatByName(context, address ?: "")
}

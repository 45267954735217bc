/*
 * Shows the error message saying that a network connection is needed.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.Utils

suspend fun takeDeliveryLicenseError() {
    Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
}

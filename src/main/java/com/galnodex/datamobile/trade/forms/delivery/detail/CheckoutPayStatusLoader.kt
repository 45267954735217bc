/*
 * Picks the pay status server ID for checkout: the configured ID when it is nonzero and
 * payStatusList has entries, otherwise 0.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.interactors.admin.AdminDeliverySettingsInteractor

internal class CheckoutPayStatusLoader {
    suspend operator fun invoke(): Int {
        return if (Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID != 0) {
            // В списке статусов оплаты имеются доступные варианты оплат
            if (AdminDeliverySettingsInteractor().payStatusList.isNotEmpty()) {
                Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
            } else  {
                // With a configured ID of 5 and an empty list, the result is 0.
                0
            }
        } else {
            Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
        }
    }
}

/*
 * Uses the same rule as CheckoutPayStatusLoader: returns the configured pay status server ID only
 * when it is nonzero and payStatusList is not empty, otherwise 0.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.interactors.admin.AdminDeliverySettingsInteractor

internal class ShowCheckoutPayStatusLoader {
    suspend operator fun invoke(): Int {
        return if (Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID != 0) {
            // В списке статусов оплаты имеются доступные варианты оплат
            if (AdminDeliverySettingsInteractor().payStatusList.isNotEmpty()) {
                Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
            } else  {
                0
            }
        } else {
            // This branch is reached only when the setting is 0, so it returns 0.
            Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
        }
    }
}

package com.galnodex.datamobile.trade.common.helpers

import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM

/**
 * Массивы строк для списков выбора.
 */
object DMArrays {

    /**
     * Labels of the client notification types, indexed by the type value (NOT, SMS, EMAIL). With
     * [forCurrentKKM] and AtolOnline as the current KKM, the "do not notify" entry is left out,
     * so the list index is the value minus one.
     */
    @JvmStatic
    @JvmOverloads
    fun getClientNotificationTypeArray(forCurrentKKM: Boolean = true): Array<String> {
        val labels = DMEnums.ClientNotificationType.values()
            .map { DMEnums.ClientNotificationType.reverseConvertValue(it.name) }
        return if (forCurrentKKM && DM_KKM.getCurrentKKM() is AtolOnline) labels.drop(1).toTypedArray()
        else labels.toTypedArray()
    }
}

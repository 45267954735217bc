/*
 * Callbacks the profile screen receives when a field is tapped or one of three boolean options is
 * toggled.
 */
package com.galnodex.datamobile.trade.ui.fragment

import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsEvent

interface AtolOnlineProfileParamsListener {
    fun onFieldClick(status: AtolOnlineParamsEvent.Status)
    fun onFfd12Changed(isChecked: Boolean)
    fun onIsIsmOptionalChanged(isChecked: Boolean)
    fun onIsEnterCashierNameChanged(isChecked: Boolean)
}

/*
 * Mutable holder of session number and status, mode, cashbox cash and battery level, defaulting to
 * zero or UNKNOWN.
 */
package com.galnodex.datamobile.trade.common.objects

import com.galnodex.datamobile.trade.common.helpers.DMEnums

data class KKMData(
    var sessionNumber: Int = 0,
    var sessionStatus: DMEnums.ShiftState = DMEnums.ShiftState.UNKNOWN,
    var currentMode: Int = 0,
    var cashInCashbox: Double = 0.0,
    var batteryLevel: Int = 0
)

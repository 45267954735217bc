package com.galnodex.datamobile.trade.common.objects

import com.galnodex.datamobile.trade.common.helpers.DMEnums

/**
 * Plain holder without Parcelable or Gson names; sessionStatus starts as UNKNOWN.
 */
data class KKMData(
    var SessionNumber: Int = 0,
    var sessionStatus: DMEnums.ShiftState = DMEnums.ShiftState.UNKNOWN,
    var CurrentMode: Int = 0,
    var CashInCashbox: Double = 0.0,
    var BatteryLevel: Int = 0
)

/*
 * Translates the text state reported by the server into the app's GUIDState enum; the class is
 * open and holds no state.
 */
package com.galnodex.datamobile.trade.repositories.rest

import com.galnodex.datamobile.trade.common.helpers.DMEnums

open class DeliverySellerDeviceRestRepo {

    /**
     * Null and any unrecognised text map to ERROR, so only three of the listed strings map to
     * something other than ERROR.
     */
    fun stringToEnumsGuid(state: String?): DMEnums.GUIDState {
        return when (state) {
            "OK_GUID_SENDED" -> DMEnums.GUIDState.OK_GETTING_NEW
            "OK_GUID_CORRECT" -> DMEnums.GUIDState.OK
            "ERROR_GUID_NOT_VALID" -> DMEnums.GUIDState.ERROR
            "ERROR" -> DMEnums.GUIDState.ERROR
            "ERROR_MODULE_NOT_ACTIVATED" ->
                DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL
            else -> DMEnums.GUIDState.ERROR
        }
    }
}

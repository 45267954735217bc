/*
 * Turns a numeric status code from server JSON into DMEnums.GUIDState, where codes 0, 1 and 2 give
 * OK, OK_GETTING_NEW and ERROR_NOT_VALID_DELETE_ALL.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize.delivery

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import java.lang.reflect.Type

class CheckDeliveryDeviceDeserializer : JsonDeserializer<DMEnums.GUIDState> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): DMEnums.GUIDState {
        // A missing or JSON null code, code 3 and any other number, such as -1 or 7, all give
        // ERROR.
        if (element == null || element.isJsonNull) return DMEnums.GUIDState.ERROR

        return when (element.asInt) {
            0 -> DMEnums.GUIDState.OK
            1 -> DMEnums.GUIDState.OK_GETTING_NEW
            2 -> DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL
            3 -> DMEnums.GUIDState.ERROR
            else -> DMEnums.GUIDState.ERROR
        }
    }
}

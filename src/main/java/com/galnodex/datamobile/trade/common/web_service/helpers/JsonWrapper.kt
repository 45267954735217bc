/*
 * Reads typed values out of a Gson JsonObject, turning a missing key or a JSON null into a default
 * (0, 0.0, empty string, false) instead of throwing.
 */
package com.galnodex.datamobile.trade.common.web_service.helpers

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class JsonWrapper(var json: JsonObject) {

    /**
     * True when the key is absent or holds JSON null; each getter checks this before converting.
     */
    private fun fieldNotCorrect(fieldName: String): Boolean {
        return !json.has(fieldName) || json[fieldName].isJsonNull
    }

    fun getInt(fieldName: String): Int {
        return if (fieldNotCorrect(fieldName)) {
            0
        } else {
            // A value that is present but not numeric is not defaulted; Gson's conversion
            // exception reaches the caller.
            json[fieldName].asInt
        }
    }

    fun getDouble(fieldName: String): Double {
        return if (fieldNotCorrect(fieldName)) {
            0.0
        } else {
            json[fieldName].asDouble
        }
    }

    fun getString(fieldName: String): String {
        return if (fieldNotCorrect(fieldName)) {
            ""
        } else {
            json[fieldName].getNullAsEmptyString()
        }
    }

    fun getBoolean(fieldName: String): Boolean {
        return if (fieldNotCorrect(fieldName)) {
            false
        } else {
            json[fieldName].asBoolean
        }
    }

    private fun JsonElement.getNullAsEmptyString(): String {
        return if (this.isJsonNull) "" else this.asString
    }

}

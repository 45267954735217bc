/*
 * Holds five optional fiscal tag strings and converts them to and from JSON with Gson, which uses
 * the property names as the JSON keys.
 */
package com.galnodex.datamobile.trade.common.objects

import com.google.gson.Gson

data class DocFiscalTags(
    var TAG_1057: String? = null,
    var TAG_1117: String? = null,
    var TAG_1171: String? = null,
    var TAG_1227: String? = null,
    var TAG_1228: String? = null
) {

    /**
     * Prints the stack trace and returns null instead of throwing when Gson fails.
     */
    fun toJson(): String? {
        var resultJson: String? = null
        try {
            val gson: Gson = Gson()
            resultJson = gson.toJson(this, DocFiscalTags::class.java)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        return resultJson
    }


    companion object {

        /**
         * Returns null when parsing throws, so callers must handle null; tags absent from the JSON
         * stay null.
         */
        fun readFromString(jsonValue: String): DocFiscalTags? {
            var docFiscalTags: DocFiscalTags? = null
            try {
                val gson: Gson = Gson()
                docFiscalTags = gson.fromJson(jsonValue, DocFiscalTags::class.java)
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
            return docFiscalTags
        }
    }
}

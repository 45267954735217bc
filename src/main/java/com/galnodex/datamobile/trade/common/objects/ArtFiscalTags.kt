/*
 * Turns a JSON string into an object with twenty nullable string properties, one per tag number.
 * Gson matches JSON keys to properties by exact name, such as "TAG_1212", and any key the JSON
 * leaves out stays null.
 */
package com.galnodex.datamobile.trade.common.objects

import com.google.gson.Gson

data class ArtFiscalTags (
    var TAG_1212: String? = null,
    var TAG_1214: String? = null,
    var TAG_1222: String? = null,
    var TAG_1223: String? = null,
    var TAG_1075: String? = null,
    var TAG_1044: String? = null,
    var TAG_1073: String? = null,
    var TAG_1074: String? = null,
    var TAG_1026: String? = null,
    var TAG_1005: String? = null,
    var TAG_1016: String? = null,
    var TAG_1057: String? = null,
    var TAG_1171: String? = null,
    var TAG_1224: String? = null,
    var TAG_1225: String? = null,
    var TAG_1226: String? = null,
    var TAG_1227: String? = null,
    var TAG_1228: String? = null,
    var TAG_1230: String? = null,
    var TAG_1231: String? = null
) {

    companion object {
        /**
         * Десериализация строки json-фискальных свойств номенклатуры в модель
         *
         * @param jsonValue Строка со сериализированной моделью
         * @return Объект ArtFiscalTags
         */
        fun readFromString(jsonValue: String): ArtFiscalTags? {
            // Blank text and an empty object after trimming, such as " {} ", both return null
            // rather than an object whose properties are all null.
            return if (jsonValue.isBlank() || jsonValue.trim() == "{}") null
            else {
                // Malformed JSON makes Gson throw. The trace is printed and null is returned.
                try { Gson().fromJson(jsonValue, ArtFiscalTags::class.java) }
                catch (e: Exception) { e.printStackTrace(); null }
            }
        }
    }
}

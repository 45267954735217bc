/*
 * Serializes a Report with a separate Gson that writes only fields marked @Expose, ignoring the
 * caller's context and its adapters. A new Gson is built on every call, and a null Report gives
 * JsonNull.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.serialize

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.galnodex.datamobile.trade.common.objects.Report
import java.lang.reflect.Type

class ReportSerializer : JsonSerializer<Report> {

    override fun serialize(
        src: Report?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation().create()
        return gson.toJsonTree(src, Report::class.java)
    }

}

/*
 * Turns one server JSON object into a ComplexArtChar by reading its ID and IsDeleted flag and
 * linking two ArtChar records known only by server ID. A null element yields an empty
 * ComplexArtChar instead of null.
 */
package com.galnodex.datamobile.trade.common.web_service.gson.deserialize

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.common.web_service.helpers.JsonWrapper
import java.lang.reflect.Type

class ComplexArtCharDeserializer : JsonDeserializer<ComplexArtChar?> {

    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?,
    ): ComplexArtChar {
        val item = ComplexArtChar()

        if (json == null) return item

        val jsonObject = json.asJsonObject
        val fields = JsonWrapper(jsonObject)

        item.serverID = fields.getInt("ID")
        item.deleted = fields.getBoolean("IsDeleted")
        // Both links are bare ArtChar placeholders that carry only serverID, and their other
        // fields stay unset here.
        item.artChar = ArtChar(serverID = fields.getInt("ArtChar_ID"))
        item.parentArtChar = ArtChar(serverID = fields.getInt("Parent_ID"))

        return item
    }
}

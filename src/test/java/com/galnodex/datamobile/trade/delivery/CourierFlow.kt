package com.galnodex.datamobile.trade.delivery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.user.UserTest
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** Shared steps of the courier's jobs: deliveries on the server stand-in, the texts a screen shows. */
abstract class CourierTest : UserTest() {

    /**
     * Seed delivery 701 (0,5 л × 2, 100 г × 1: 189.30) copied under [id] with its own number and barcode, [taken] by
     * this device earlier (J33) or free; [edit] changes the copy before the server holds it. Its line ids are the
     * seed's + [id], so copies in one test keep 2 apart.
     */
    fun putDelivery(id: Int, taken: Boolean = false, edit: JsonObject.() -> Unit = {}) {
        val doc = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject.getAsJsonArray("Deliveries")[0].asJsonObject.deepCopy()
        doc.addProperty("ID", id); doc.addProperty("Number", "Д-000$id"); doc.addProperty("Barcode", "990000000$id")
        if (taken) { doc.addProperty("DeviceSN", Core.deviceID); doc.addProperty("DateStart", "2026-12-17 09:00:00") }
        doc.getAsJsonArray("DeliveryDetails").forEach { it.asJsonObject.addProperty("ID", it.asJsonObject["ID"].asInt + id); it.asJsonObject.addProperty("Delivery_ID", id) }
        doc.edit()
        server.putDocument("Deliveries", doc)
    }

    /** The texts of the visible text views under [view] (with [id] only, unless 0), in their order. */
    fun texts(view: View, id: Int = 0): List<String> =
        if (view.visibility != View.VISIBLE) emptyList()
        else if ((id == 0 || view.id == id) && view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) } else emptyList()
}

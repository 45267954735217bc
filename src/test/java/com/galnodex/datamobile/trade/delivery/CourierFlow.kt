package com.galnodex.datamobile.trade.delivery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryXMLObject
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.user.UserTest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * Shared steps of the courier's jobs: deliveries on the server stand-in or in the app's database, the demo courier,
 * the texts a screen shows. The stand-in refuses the licence, so the courier's screens work on documents only in the
 * demo database (no back end, no check).
 */
abstract class CourierTest : UserTest() {

    /**
     * Seed delivery 701 (0,5 л × 2, 100 г × 1: 189.30) copied under [id] with its own number and barcode, [taken] by
     * this device earlier or free; [edit] changes the copy. Its line ids are the seed's + [id], so copies in
     * one test keep 2 apart.
     */
    fun delivery(id: Int, taken: Boolean = false, edit: JsonObject.() -> Unit = {}): JsonObject {
        val doc = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject.getAsJsonArray("Deliveries")[0].asJsonObject.deepCopy()
        doc.addProperty("ID", id); doc.addProperty("Number", "Д-000$id"); doc.addProperty("Barcode", "990000000$id")
        if (taken) { doc.addProperty("DeviceSN", Core.deviceID); doc.addProperty("DateStart", "2026-12-17 09:00:00") }
        doc.getAsJsonArray("DeliveryDetails").forEach { it.asJsonObject.addProperty("ID", it.asJsonObject["ID"].asInt + id); it.asJsonObject.addProperty("Delivery_ID", id) }
        doc.edit()
        return doc
    }

    /** [delivery] on the server stand-in. */
    fun putDelivery(id: Int, taken: Boolean = false, edit: JsonObject.() -> Unit = {}) =
        server.putDocument("Deliveries", delivery(id, taken, edit))

    /** The app's own Gson, as its REST client reads documents with it. */
    val appGson: Gson by lazy {
        val factory = Webservice::class.java.getDeclaredMethod("gson").apply { isAccessible = true }.invoke(App.webservice)
        GsonConverterFactory::class.java.getDeclaredField("gson").apply { isAccessible = true }.get(factory) as Gson
    }

    /** [delivery] in the app's database, saved as a download saves a document with its lines and payments. */
    fun holdDelivery(id: Int, taken: Boolean = false, edit: JsonObject.() -> Unit = {}) {
        val doc = appGson.fromJson(delivery(id, taken, edit), DeliveryXMLObject::class.java)
        val header = doc.delivery!!.also { it.taken = taken }
        DeliveryLocalRepo().insertInDB(header)
        doc.deliveryDetails.orEmpty().forEach { DeliveryDetailLocalRepo().insertInDB(it!!) }
        doc.deliveryPayments.orEmpty().forEach { it!!.docID = header.serverID; DeliveryPaymentLocalRepo().insertInDB(it) }
    }

    /** A task document [doc] (as the server sends it) in the app's database, [taken] or free, as a download saves it. */
    fun holdTask(doc: JsonObject, taken: Boolean = false) =
        DeliveryTaskLocalRepo().insertInDB(appGson.fromJson(doc, DeliveryTask::class.java).also { it.taken = taken })

    /** The demo courier's login from the launcher, after [hold] put the documents of the test in its database. */
    fun demoCourier(hold: () -> Unit = {}): MainActivity {
        val login = startDemo()
        hold()
        tryLogin(login, "Курьер (демо)", "1")
        if (!idleUntil { shadowOf(login).peekNextStartedActivity() != null }) throw AssertionError("the demo courier's login opened nothing")
        return follow(login) as MainActivity
    }

    /** The texts of the visible text views under [view] (with [id] only, unless 0), in their order. */
    fun texts(view: View, id: Int = 0): List<String> =
        if (view.visibility != View.VISIBLE) emptyList()
        else if ((id == 0 || view.id == id) && view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) } else emptyList()
}

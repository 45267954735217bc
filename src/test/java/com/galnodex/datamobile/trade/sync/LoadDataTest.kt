package com.galnodex.datamobile.trade.sync

import android.support.design.widget.NavigationView
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** J18: the admin's manual load of the catalogue from the back end. */
class LoadDataTest : AppTest() {

    private fun count(table: String): Int =
        SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    private fun put(entity: String, json: String) = server.putCatalogue(entity, JsonParser.parseString(json).asJsonObject)

    /** The admin logs in (no admins yet: no password), opens "Load data" and presses the button; waits for the end. */
    private fun loadScreen(): android.app.Activity {
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val main = follow(login)
        main.findViewById<NavigationView>(R.id.nvAdminMain).menu.performIdentifierAction(R.id.menu_admin_settings_load_data, 0)
        idleUntil(1000) { false }
        return main
    }

    private fun load(main: android.app.Activity) {
        val button = main.findViewById<Button>(R.id.btnAdminLoadData)
        button.performClick()
        idleUntil(500) { !button.isEnabled }
        assertTrue(idleUntil(20_000) { button.isEnabled })
    }

    @Test
    fun manualLoadFillsTheTablesAndTheArtPictures() {
        put("ComplexArtChars", """{"serverID":901,"isDeleted":false,"artChar":{"ID":202},"parentArtChar":{"ID":201}}""")
        put("Properties", """{"ID":951,"Name":"Объём","Parent_ID":0,"IsSelectable":true}""")
        put("PropertyValues", """{"serverID":961,"value":"0,5 л","artCharServerID":201,"property":{"ID":951},"parentProperty":{"ID":951}}""")
        put("Images", """{"ID":971,"ArtChar_ID":201,"Name":"voda","Extension":"png","ImageBase64":"iVBORw0KGgo="}""")
        val main = loadScreen()
        load(main)

        val tables = mapOf("Categories" to 3, "Arts" to 3, "ArtChars" to 3, "ComplexArtChars" to 1, "Barcodes" to 3,
            "Prices" to 3, "Properties" to 1, "PropertyValues" to 1, "Shops" to 2, "Partners" to 1, "Users" to 3,
            "DocStatuses" to 3, "PayStatuses" to 2, "DeliveryReasonsCancel" to 2)
        assertEquals(tables, tables.mapValues { count(it.key) })
        assertTrue(File(Core.FOLDER_DM_RESOURCES_PICTURES_ARTS).list()!!.joinToString(), File(Core.FOLDER_DM_RESOURCES_PICTURES_ARTS).list()!!.isNotEmpty())
        println(main.findViewById<TextView>(R.id.tvAdminLoadDataLog).text)
    }
}

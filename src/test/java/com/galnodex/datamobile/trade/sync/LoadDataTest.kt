package com.galnodex.datamobile.trade.sync

import android.app.Activity
import android.support.design.widget.NavigationView
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.web_service.Webservice
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.CategoryLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.ShopsLoadRestInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.UserLoadRestInteractor
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The admin's manual load of the catalogue from the back end. */
class LoadDataTest : AppTest() {

    private val tables = listOf("Categories", "Arts", "ArtChars", "ComplexArtChars", "Barcodes", "Prices", "Properties",
        "PropertyValues", "Shops", "Partners", "Users", "DocStatuses", "PayStatuses", "DeliveryReasonsCancel")

    private fun counts() = tables.map { t ->
        SQLiteDB.getInstance().rawQuery("SELECT COUNT(*) FROM $t", null).use { it.moveToFirst(); it.getInt(0) }
    }

    private fun put(entity: String, json: String) = server.putCatalogue(entity, JsonParser.parseString(json).asJsonObject)

    /** Presses "Load" and waits until the screen is usable again. */
    private fun load(main: Activity): String {
        val button = main.findViewById<Button>(R.id.btnAdminLoadData)
        button.performClick()
        idleUntil(500) { !button.isEnabled }
        assertTrue(idleUntil(20_000) { button.isEnabled })
        return main.findViewById<TextView>(R.id.tvAdminLoadDataLog).text.toString()
    }

    @Test
    fun manualLoadFillsTheTablesThenTakesOnlyChanges() {
        put("ComplexArtChars", """{"serverID":901,"isDeleted":false,"artChar":{"ID":202},"parentArtChar":{"ID":201}}""")
        put("Properties", """{"ID":951,"Name":"Объём","Parent_ID":0,"IsSelectable":true}""")
        put("PropertyValues", """{"serverID":961,"value":"0,5 л","artCharServerID":201,"property":{"ID":951},"parentProperty":{"ID":951}}""")
        // a pack barcode beside the unit barcode of 201
        put("Barcodes", """{"ID":304,"ServerID":304,"Value":"4600000000042","ArtChar_ID":201,"Unit_Name":"уп","Coef":6}""")
        put("Images", """{"ID":971,"ArtChar_ID":201,"Name":"voda","Extension":"png","ImageBase64":"iVBORw0KGgo="}""")
        // the admin logs in (no admin users are loaded yet: no password) and opens "Load data"
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val main = follow(login)
        main.findViewById<NavigationView>(R.id.nvAdminMain).menu.performIdentifierAction(R.id.menu_admin_settings_load_data, 0)
        idleUntil(300) { false }

        load(main)
        // Users: the 3 loaded and the built-in administrator (ServerID -1)
        val loaded = listOf(3, 3, 3, 1, 4, 3, 1, 1, 2, 1, 4, 3, 2, 2)
        assertEquals(loaded, counts())
        assertTrue(File(Core.FOLDER_DM_RESOURCES_PICTURES_ARTS, "201/voda").length() > 0)

        // nothing new: nothing changes
        assertTrue(load(main).startsWith(context.getString(R.string.admin_process_load_is_empty)))
        assertEquals(loaded, counts())

        // the partner is deleted on the server; the users table is to be cleared and taken whole
        put("Partners", """{"ID":551,"Name":"ООО Ромашка","IsDeleted":true}""")
        server.requestClear("Users")
        // the unit barcode of 201 changes its unit: its row alone changes, the pack barcode stays
        put("Barcodes", """{"ID":301,"ServerID":301,"Value":"4600000000011","ArtChar_ID":201,"Unit_Name":"штука","Coef":1}""")
        load(main)
        assertEquals(loaded.toMutableList().also { it[9] = 0; it[10] = 3 }, counts())
        assertEquals(listOf(listOf("4600000000011", "штука", "1"), listOf("4600000000042", "уп", "6")),
            rows("SELECT Barcode, Unit_Name, Coef FROM Barcodes WHERE ArtChar_ServerID = 201 ORDER BY Barcode"))
    }

    /** With no server address set (the app started anew), pressing "Load" says the server is not available. */
    @Test
    fun loadWithoutAServerAddressSaysTheServerIsNotAvailable() {
        settings().edit().putString("WEBSERVICE_IP", "").commit()
        // a new process has built no api yet
        Webservice::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, null)
        val login = startAdmin()
        login.findViewById<Button>(R.id.btnAdminLogin).performClick()
        val main = follow(login)
        main.findViewById<NavigationView>(R.id.nvAdminMain).menu.performIdentifierAction(R.id.menu_admin_settings_load_data, 0)
        idleUntil(300) { false }
        assertTrue(load(main).startsWith(context.getString(R.string.res_error_server_not_aviable)))
    }

    /** A load with clear that gets no answer from the server keeps the users and shops the device has. */
    @Test
    fun clearingLoadWithoutAnAnswerKeepsUsersAndShops() {
        startAdmin().finish()
        assertTrue(runBlocking { LoadInteractor().loadData(null) })
        val loaded = counts()
        server.stop()
        runBlocking {
            UserLoadRestInteractor().loadData(true, null)
            ShopsLoadRestInteractor().loadData(true, null)
        }
        assertEquals(loaded, counts())
    }

    /** A null element in the server's categories is skipped; the categories after it are loaded. */
    @Test
    fun nullCategoryIsSkipped() {
        startAdmin().finish()
        CategoryLoadRestInteractor().parseData("""[null, {"ID":4,"Name":"Выпечка","Parent_ID":0}]""".byteInputStream())
        assertEquals(listOf(listOf("4", "Выпечка")), rows("SELECT ServerID, Name FROM Categories"))
    }
}

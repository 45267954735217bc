/*
 * Drives a seller's order screen through Robolectric and checks its lines against the screen's
 * total, the local OrderDetails and OrderDetailsBarcode tables and the SyncStack queue. Each test
 * starts from newOrder of SellerTest. It feeds scans through onBarcodeScanned or taps the line
 * menu's popup, then answers the dialog that opens by its fragment tag. Marked articles are made
 * by putting an Arts entry with IsMarked 1 in the server's catalogue before the order is created,
 * so the first load already carries it. Sums are checked through shows, which waits until the
 * total text matches the expected value.
 */
package com.galnodex.datamobile.trade.seller

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.dialogs.DMMarkedArtDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The lines of an order. */
class OrderLinesTest : SellerTest() {

    @Test
    fun addsChangesAndDeletesLinesAndQueuesEachChange() {
        val order = newOrder()
        // from the catalogue: the choice screen finds the goods by a scan and returns them from the art card
        toolbarAction(order, R.id.tbSellerOrder, R.id.seller_toolbar_order_add_char)
        // The catalogue action only records a start request, so the choice screen is built by hand
        // from the captured intent.
        val pick = startedBy(order)!!
        val choice = Robolectric.buildActivity(ActivityChoiceArtChar::class.java, pick).setup().get()
        // The code finds the water, whose line later shows art char 201 at 59,90; the screen must
        // switch to the art card before its buttons exist.
        choice.onBarcodeScanned(BarcodeArgs("4600000000011"))
        assertTrue(idleUntil { choice.getCurrentFragment() is SellerFragmentViewArt })
        // The condition never holds, so this only gives the card's pending work the given span
        // before its buttons are clicked.
        idleUntil(500) { false }
        // Plus, then the action button: the card returns the chosen goods and finishes the choice
        // screen, which the next assert checks.
        choice.findViewById<Button>(R.id.plvBtnPlus).performClick()
        choice.findViewById<Button>(R.id.btnViewArtAction).performClick()
        assertTrue(choice.isFinishing)
        // The choice's result code and intent are handed back to the order by hand, so the line is
        // added from that result.
        shadowOf(order).receiveResult(pick, shadowOf(choice).resultCode, shadowOf(choice).resultIntent)
        // by barcode from the scanner, twice: the second scan adds to the line
        order.onBarcodeScanned(BarcodeArgs("4600000000035"))
        idleUntil(500) { false }
        // The same code again raises the chocolate's quantity to 2 instead of adding a row, so the
        // list ends with 2 rows.
        order.onBarcodeScanned(BarcodeArgs("4600000000035"))
        val rv = order.findViewById<RecyclerView>(R.id.rvSellerOrderItems)
        assertTrue(idleUntil { rv.adapter!!.itemCount == 2 })
        assertTrue(shows(order, 218.90)) // 59,90 + 2 × 79,50 (on sale)

        // quantity: 3 of the water; the seller may not change prices
        row(rv, 0).findViewById<android.view.View>(R.id.ibAdapterOrderItemMenu).performClick()
        assertTrue(!popupTitles().contains("Изменить цену"))
        tapPopup("Изменить количество")
        idleUntil(500) { false }
        // The count dialog is found by the tag it was shown under, and its field is filled before
        // answer confirms it.
        val count = order.supportFragmentManager.findFragmentByTag("CHANGE_COUNT_POSITON_DIALOG") as android.support.v4.app.DialogFragment
        count.dialog!!.findViewById<EditText>(R.id.dmetDialogChangeItemCount).setText("3")
        answer(order, "CHANGE_COUNT_POSITON_DIALOG")
        // 3 × 59,90 = 179,70 for the water plus 2 × 79,50 = 159,00 for the chocolate gives 338,70.
        assertTrue(shows(order, 338.70))

        // delete the chocolate
        row(rv, 1).findViewById<android.view.View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Удалить")
        answer(order, "CHANGE_REMOVE_POSITON_DIALOG")
        // Only the water's 3 × 59,90 = 179,70 remains.
        assertTrue(shows(order, 179.70))
        // One row is left: art char 201 with quantity 3 at 59.9, so the deletion removed the
        // chocolate's row rather than zeroing it.
        assertEquals(listOf(listOf("201", "3", "59.9")), rows("SELECT ArtChar_ServerID, Qty, Price FROM OrderDetails"))
        // queued: the order, the two new lines, the second scan, the new quantity, the deletion
        assertEquals(listOf(listOf("Orders", "0", "1"), listOf("Orders", "1", "1"), listOf("OrderDetails", "0", "1"),
            listOf("OrderDetails", "0", "2"), listOf("OrderDetails", "1", "2"), listOf("OrderDetails", "1", "1"), listOf("OrderDetails", "2", "2")),
            rows("SELECT TableName, Operation, Key_ID FROM SyncStack ORDER BY Timestamp"))
    }

    @Test
    fun aScannedMarkingCodeAddsOneMarkedItemOnce() {
        // Makes article 103 a marked one on the server, so its scanned GS1 code is taken as a
        // marking code.
        server.putCatalogue("Arts", JsonParser.parseString("""{"ID":103,"Name":"Шоколад молочный","CategoryID":2,"IsMarked":1}""").asJsonObject)
        val order = newOrder()
        val tail = "AbCdEfGhIjKlMnOpQrStUvWxYz0123456789+/AbCdEf=" // a GS1 DataMatrix code: GTIN, serial, key, crypto tail
        // The group separators split the code's fields; BarcodeKiz later keeps the run before the
        // first one.
        val km = "0104600000000035215ABCDEFGHIJKL\u001d91EE06\u001d92$tail"
        order.onBarcodeScanned(BarcodeArgs(km))
        assertTrue(shows(order, 79.5))
        // The same code again must not add an item, so the line keeps quantity 1.
        order.onBarcodeScanned(BarcodeArgs(km))
        idleUntil(1000) { false }
        assertEquals(listOf(listOf("203", "1")), rows("SELECT ArtChar_ServerID, Qty FROM OrderDetails"))
        // the code is kept with its line, its parts read, and queued
        assertEquals(listOf(listOf("1", "203", "0104600000000035215ABCDEFGHIJKL", "[01]04600000000035[21]5ABCDEFGHIJKL[91]EE06[92]" + tail)),
            rows("SELECT OrderDetails_ID, ArtChar_ID, BarcodeKiz, BarcodeGs1 FROM OrderDetailsBarcode"))
        // The code's row is queued before its line's, both as creations of key 1.
        assertEquals(listOf(listOf("OrderDetailsBarcode", "0", "1"), listOf("OrderDetails", "0", "1")),
            rows("SELECT TableName, Operation, Key_ID FROM SyncStack WHERE TableName <> 'Orders' ORDER BY Timestamp"))
    }

    @Test
    fun aFractionalQuantityRoundsTheLineSumHalfUp() {
        val order = newOrder()
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        assertTrue(shows(order, 59.9))
        val rv = order.findViewById<RecyclerView>(R.id.rvSellerOrderItems)
        row(rv, 0).findViewById<android.view.View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Изменить количество")
        // 59,90 × 1,25 = 74,875, which rounds half up to 74,88 below.
        type(order, "CHANGE_COUNT_POSITON_DIALOG", "1.25")
        // 59,90 × 1,25 = 74,875 exactly: the line and the order's total show 74,88
        assertTrue(idleUntil { rows("SELECT Qty FROM OrderDetails") == listOf(listOf("1.25")) })
        assertTrue(shows(order, 74.88))
        // The row's own total uses the same 74,88, formatted by Utils.formatDouble into the item
        // total string with the res_rub text after a space.
        assertEquals(String.format(order.getString(R.string.item_adapter_item_total_sum), Utils.formatDouble(74.88)) + " " + order.getString(R.string.res_rub),
            row(rv, 0).findViewById<TextView>(R.id.tvAdapterOrderItemTotal).text.toString())
    }

    @Test
    fun aMarkedLineMaySetItsQuantityBackToItsScannedCodes() {
        server.putCatalogue("Arts", JsonParser.parseString("""{"ID":103,"Name":"Шоколад молочный","CategoryID":2,"IsMarked":1}""").asJsonObject)
        // With ORDER_ACCEPT_MARKED_ART_WITHOUT_KM set, the marked line's quantity may go above its
        // scanned codes.
        val order = newOrder("ORDER_ACCEPT_MARKED_ART_WITHOUT_KM" to true)
        order.onBarcodeScanned(BarcodeArgs("0104600000000035215ABCDEFGHIJKL\u001d91EE06\u001d92AbCdEfGhIjKlMnOpQrStUvWxYz0123456789+/AbCdEf="))
        assertTrue(shows(order, 79.5))
        val rv = order.findViewById<RecyclerView>(R.id.rvSellerOrderItems)
        // 3 × 79,50 = 238,50 first, then back down to 1 × 79,50.
        for ((qty, sum) in listOf("3" to 238.5, "1" to 79.5)) { // 1 is the one scanned code: allowed, no warning
            row(rv, 0).findViewById<android.view.View>(R.id.ibAdapterOrderItemMenu).performClick()
            tapPopup("Изменить количество")
            type(order, "CHANGE_COUNT_POSITON_DIALOG", qty)
            assertTrue(shows(order, sum))
        }
        // No DIALOG_CANT_DELETE_KM_ITEMS fragment was shown on the way back down to the one
        // scanned code.
        assertEquals(null, order.supportFragmentManager.findFragmentByTag("DIALOG_CANT_DELETE_KM_ITEMS"))
    }

    @Test
    fun savingAMarkingCodeAgainKeepsTheLinesOtherCodes() {
        server.putCatalogue("Arts", JsonParser.parseString("""{"ID":103,"Name":"Шоколад молочный","CategoryID":2,"IsMarked":1}""").asJsonObject)
        val order = newOrder()
        val tail = "\u001d91EE06\u001d92AbCdEfGhIjKlMnOpQrStUvWxYz0123456789+/AbCdEf="
        // two codes of the same chocolate scanned: one line, two codes
        order.onBarcodeScanned(BarcodeArgs("0104600000000035215ABCDEFGHIJKL$tail"))
        assertTrue(shows(order, 79.5))
        // A second code with another serial adds to the same line: 2 × 79,50 = 159,00.
        order.onBarcodeScanned(BarcodeArgs("0104600000000035215MNOPQRSTUVWX$tail"))
        assertTrue(shows(order, 159.0))
        val codes = listOf(listOf("1", "0104600000000035215ABCDEFGHIJKL"), listOf("1", "0104600000000035215MNOPQRSTUVWX"))
        assertEquals(codes, rows("SELECT OrderDetails_ID, BarcodeKiz FROM OrderDetailsBarcode ORDER BY ID"))
        // the first code saved again changes only its own row: the line keeps both codes
        val barcodes = OrderDetailsBarcodeLocalRepo()
        // Saves the line's first stored code again through the repository, and the call must
        // report success.
        assertTrue(barcodes.insertOrUpdate(barcodes.getListByOrderDetailID(1).first()))
        assertEquals(codes, rows("SELECT OrderDetails_ID, BarcodeKiz FROM OrderDetailsBarcode ORDER BY ID"))
    }

    @Test
    fun theMarkingCodeDialogCountsTheScannedCodes() {
        val order = newOrder()
        // The dialog is made and shown by hand with 2 expected codes, with no scan behind it.
        val dialog = DMMarkedArtDialog.newInstance(order.getString(R.string.res_dialog_enter_data_matrix), "", "", order.getString(R.string.res_action_scan_bc))
        dialog.totalQty = 2
        dialog.show(order.supportFragmentManager, "MARKED_ART_DIALOG")
        idleUntil(500) { false }
        // Counts one code as scanned.
        dialog.markScanned()
        // Gathers the texts of every shown TextView under a view, walking ViewGroups depth first;
        // hidden views and their children are left out.
        fun shown(v: android.view.View): List<String> = if (!v.isShown) emptyList() else if (v is TextView) listOf(v.text.toString())
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList()
        assertTrue(shown(dialog.dialog!!.window!!.decorView).contains("Отсканировано 1 из 2"))
    }
}

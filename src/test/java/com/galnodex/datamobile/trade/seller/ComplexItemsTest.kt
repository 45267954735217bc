/*
 * Adds a part to a set on an order line and then deletes it. The server's ComplexArtChars record
 * 901 makes art 202 a part of 201, and the scanned barcode puts 201 on the order. The line's popup
 * opens the chooser limited to that set's parts. The part chosen with quantity 1 becomes an
 * OrderComplexDetails row, and the part's own popup removes it after a confirmation. The order
 * total stays 59.9 throughout, and the sync queue must hold the part's insert followed by its
 * delete.
 */
package com.galnodex.datamobile.trade.seller

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A set (complex item) on an order line. */
class ComplexItemsTest : SellerTest() {

    @Test
    fun aSetPartIsAddedToTheLineAndDeleted() {
        // the server's set: the juice (202) is a part of the water (201)
        server.putCatalogue("ComplexArtChars", JsonParser.parseString("""{"serverID":901,"isDeleted":false,"artChar":{"ID":202},"parentArtChar":{"ID":201}}""").asJsonObject)
        val order = newOrder()
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        assertTrue(shows(order, 59.9))
        val lines = order.findViewById<RecyclerView>(R.id.rvSellerOrderItems)
        row(lines, 0).findViewById<View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Добавить в комплект")
        val pick = startedBy(order)!!
        val choice = Robolectric.buildActivity(ActivityChoiceArtChar::class.java, pick).setup().get()
        val parts = choice.findViewById<RecyclerView>(R.id.rvFragmentArtChars)
        assertTrue(idleUntil { parts.adapter?.itemCount == 1 }) // only the parts of this set
        row(parts, 0).performClick()
        assertTrue(idleUntil { choice.getCurrentFragment() is SellerFragmentViewArt })
        idleUntil(500) { false }
        choice.findViewById<Button>(R.id.plvBtnPlus).performClick()
        choice.findViewById<Button>(R.id.btnViewArtAction).performClick()
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).resultIntent)
        // Expected row: set record 901, quantity 1 from the single plus tap, and detail 1, the
        // order's only line.
        assertTrue(idleUntil { rows("SELECT ComplexArtChar_ServerID, Qty, OrderDetail_ID FROM OrderComplexDetails") == listOf(listOf("901", "1", "1")) })
        assertTrue(shows(order, 59.9)) // the part is in the line's price
        // the part's own menu: delete it
        val part = row(row(lines, 0).findViewById(R.id.rvAdapterOrderItemComplex), 0)
        part.findViewById<View>(R.id.ibAdapterOrderComplexItemMenu).performClick()
        tapPopup("Удалить")
        answer(order, "CHANGE_REMOVE_POSITON_DIALOG")
        assertTrue(idleUntil { rows("SELECT * FROM OrderComplexDetails").isEmpty() })
        assertTrue(shows(order, 59.9))
        assertEquals(listOf(listOf("201", "1")), rows("SELECT ArtChar_ServerID, Qty FROM OrderDetails"))
        // Ordering by Timestamp puts the insert (0) before the delete (2); both have Key_ID 1, the
        // same complex detail row.
        assertEquals(listOf(listOf("OrderComplexDetails", "0", "1"), listOf("OrderComplexDetails", "2", "1")),
            rows("SELECT TableName, Operation, Key_ID FROM SyncStack WHERE TableName = 'OrderComplexDetails' ORDER BY Timestamp"))
    }
}

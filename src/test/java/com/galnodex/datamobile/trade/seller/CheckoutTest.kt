/*
 * Checks out a cash order on the emulator. One scanned barcode makes a 59.9 order, and the
 * checkout first offers to open the closed shift. Its pages then go info, cash payment, success,
 * and every next tap is followed by a 1.5 s idle so the page can change. The last queries check
 * three things: the cash payment row, the order's flags with cheque number 1, and that the payment
 * insert and the order update are both queued.
 */
package com.galnodex.datamobile.trade.seller

import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutPaymentCash
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Checkout of a cash order on the KKM emulator (the default KKM). */
class CheckoutTest : SellerTest() {

    @Test
    fun cashCheckoutOpensTheShiftPrintsAndFinishesTheOrder() {
        // The default pay type 0 is what the payment row records as TypePay below.
        val order = newOrder("ORDER_TYPE_PAY_DEFAULT" to 0)
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        assertTrue(shows(order, 59.9))
        order.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        answer(order, "DialogChequeCopyError") // the emulator's shift is closed: "open it?" → yes
        fun page() = order.getCurrentFragment()
        fun next() { order.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick(); idleUntil(1500) { false } }
        assertTrue(idleUntil { page()?.javaClass?.simpleName == "SellerFragmentOrderCheckoutInfo" })
        next()
        assertTrue(page() is SellerFragmentOrderCheckoutPaymentCash)
        order.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText("100") // change is given
        next()
        assertTrue(idleUntil { page() is SellerFragmentOrderCheckoutSuccess }) // printed on the emulator
        next() // "done" on the success page finishes the order
        assertEquals(listOf(listOf("59.9", "0")), rows("SELECT Value, TypePay FROM OrderPayments"))
        assertEquals(listOf(listOf("1", "1", "1")), rows("SELECT IsUnloaded, IsCheckPrinted, ChequeNumber FROM Orders"))
        val queued = rows("SELECT TableName, Operation FROM SyncStack")
        // containsAll is used, not equality, so other rows queued by the order, such as its
        // creation and detail lines, do not fail the check.
        assertTrue(queued.toString(), queued.containsAll(listOf(listOf("OrderPayments", "0"), listOf("Orders", "6"))))
    }
}

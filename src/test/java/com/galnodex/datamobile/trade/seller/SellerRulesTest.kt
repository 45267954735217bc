/*
 * Robolectric tests that drive the seller's order screens by clicking views and then read the
 * local database to check what was stored. Each test builds an order by passing a barcode to
 * onBarcodeScanned. It then works the line menu or the checkout pages, polling with idleUntil
 * until the expected fragment or dialog shows. The first two tests walk checkout pay types, and
 * the others check price editing and a marked article that waits for its code. Stored values come
 * back from rows() as strings, so numbers are compared as text.
 */
package com.galnodex.datamobile.trade.seller

import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutPaymentCard
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutPaymentCash
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutPaymentChoice
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutSuccess
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderScanMarkedDetails
import android.support.v7.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The rules the order lines and the checkout rest on: who may change a price, marked goods need their code, what a payment must cover. */
class SellerRulesTest : SellerTest() {

    @Test
    fun cashMustCoverTheTotalWhileAMixedOrderIsPaidInParts() {
        val main = ordersScreen("PAY_TERMINAL_TYPE_DEVICE" to "Эмулятор") // the default pay type: mixed (needs a terminal)
        // Builds a fresh order on the same main screen and brings it to the checkout info page. It
        // is called twice, so the second call already sees the pay type changed below.
        fun order(): ActivitySellerOrder {
            toolbarAction(main, R.id.tbDeliveryMain, R.id.seller_toolbar_sales_create_order)
            // The create action starts a new activity, and follow turns that started intent into
            // the running ActivitySellerOrder.
            assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
            val order = follow(main) as ActivitySellerOrder
            assertTrue(idleUntil { order.getCurrentFragment() is FragmentOrderDetails })
            // The condition never holds, so idleUntil uses up the whole 500 ms and lets pending
            // work run before the scan.
            idleUntil(500) { false }
            order.onBarcodeScanned(BarcodeArgs("4600000000011"))
            // One scan of the barcode gives a single line and a total of 59.90.
            assertTrue(shows(order, 59.9))
            order.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
            fun info() = order.getCurrentFragment()?.javaClass?.simpleName == "SellerFragmentOrderCheckoutInfo"
            // Either the info page opens directly or the cheque-copy error dialog comes first, and
            // the wait ends on whichever appears.
            idleUntil { info() || order.supportFragmentManager.findFragmentByTag("DialogChequeCopyError") != null }
            if (!info()) answer(order, "DialogChequeCopyError") // the emulator's shift is closed: open it
            assertTrue(idleUntil { info() })
            return order
        }
        val mixed = order()
        fun page() = mixed.getCurrentFragment()
        val next = mixed.findViewById<Button>(R.id.btnOrderCheckoutNext)
        // Each press is followed by a fixed 1500 ms of idling, so the next page is in place before
        // the next assertion.
        fun next() { next.performClick(); idleUntil(1500) { false } }
        // Picks cash on the choice page, enters whole roubles only, and confirms with Next.
        fun cash(rub: String) {
            mixed.findViewById<View>(R.id.ivOrderCheckoutPaymentsChoiceCash).performClick()
            idleUntil(500) { false }
            assertTrue(page() is SellerFragmentOrderCheckoutPaymentCash)
            mixed.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText(rub)
            next()
        }
        // Leaves the info page for the payment choice.
        next()
        assertTrue(page() is SellerFragmentOrderCheckoutPaymentChoice)
        cash("20") // a part
        assertTrue(idleUntil { page() is SellerFragmentOrderCheckoutPaymentChoice })
        // After 20.00 of 59.90 the remainder is 39.90, so Next stays disabled while an amount is
        // still due.
        assertFalse(next.isEnabled) // 39.90 still due: no going on
        cash("30") // another part: 59.90 − 50.00 is 9.899999999999999 in doubles
        assertTrue(idleUntil { page() is SellerFragmentOrderCheckoutPaymentChoice })
        // 9.90 is still due, so Next is still disabled.
        assertFalse(next.isEnabled)
        // the rest by card: the page's fields are filled with 9.90, which its own check must not find above the
        // remainder ("Сумма больше суммы к оплате")
        mixed.findViewById<View>(R.id.ivOrderCheckoutPaymentsChoiceCard).performClick()
        idleUntil(500) { false }
        assertTrue(page() is SellerFragmentOrderCheckoutPaymentCard)
        // The remainder must arrive as 9 roubles and 90 kopecks rather than the raw double, so it
        // is rounded to kopecks before being split into the two fields.
        assertEquals(listOf("9", "90"), listOf(R.id.teOrderCheckoutPaymentsGettingSumRub, R.id.teOrderCheckoutPaymentsGettingSumCop)
            .map { mixed.findViewById<EditText>(it).text.toString() })
        mixed.findViewById<View>(R.id.btnOrderCheckoutPaymentsDoPay).performClick()
        assertTrue(idleUntil { page() is SellerFragmentOrderCheckoutSuccess }) // slip and cheque printed on the emulator
        // Next on the success page closes the checkout, and only then are the order's rows read.
        next()
        // Rows sort by TypePay then ID. The two cash parts (TypePay 0) come first in the order
        // entered, then the card part (TypePay 1) stored as 9.9.
        assertEquals(listOf(listOf("20", "0"), listOf("30", "0"), listOf("9.9", "1")), rows("SELECT Value, TypePay FROM OrderPayments ORDER BY TypePay, ID"))
        // The finished order is marked as unloaded.
        assertEquals(listOf(listOf("1")), rows("SELECT IsUnloaded FROM Orders"))

        // Settings is global state, so the next order() starts with cash as the default and Next
        // goes straight to the cash page, without the choice page.
        Settings.ORDER_TYPE_PAY_DEFAULT = DMEnums.TypePay.CASH // as the admin's settings screen sets it
        val cash = order()
        cash.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil { cash.getCurrentFragment() is SellerFragmentOrderCheckoutPaymentCash })
        val rub = cash.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub)
        val cop = cash.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumCop)
        rub.setText("59")
        // The button state follows each edit of the fields, with no press needed.
        assertFalse(cash.findViewById<Button>(R.id.btnOrderCheckoutNext).isEnabled) // 59.00 of 59.90: refused
        cop.setText("90")
        // Adding 90 kopecks makes 59.90, exactly the total, which is enough.
        assertTrue(cash.findViewById<Button>(R.id.btnOrderCheckoutNext).isEnabled)
    }

    @Test
    fun aPostpayOrderTakesWhatIsDueOnCreditAndQueuesThatPaymentOnce() {
        // The default pay type 4 given here comes back as TypePay 4 in the payment row checked
        // below.
        val order = newOrder("PAY_TERMINAL_TYPE_DEVICE" to "Эмулятор", "ORDER_TYPE_PAY_DEFAULT" to 4)
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        assertTrue(shows(order, 59.9))
        order.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        fun page() = order.getCurrentFragment()
        fun info() = page()?.javaClass?.simpleName == "SellerFragmentOrderCheckoutInfo"
        idleUntil { info() || order.supportFragmentManager.findFragmentByTag("DialogChequeCopyError") != null }
        if (!info()) answer(order, "DialogChequeCopyError") // the emulator's shift is closed: open it
        assertTrue(idleUntil { info() })
        fun next() { order.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick(); idleUntil(1500) { false } }
        next()
        // The choice fragment is kept because the credit dialog is looked up in its child fragment
        // manager, not the activity's.
        val choice = page() as SellerFragmentOrderCheckoutPaymentChoice
        next() // nothing received: "take 59.90 on credit?" → yes
        ((choice.childFragmentManager.findFragmentByTag("DialogTakeCredit") as DialogFragment).dialog as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { page() is SellerFragmentOrderCheckoutSuccess })
        next()
        // The whole 59.90 is stored as one payment row of type 4.
        assertEquals(listOf(listOf("59.9", "4")), rows("SELECT Value, TypePay FROM OrderPayments"))
        // one sync entry, for that payment's row
        assertEquals(rows("SELECT ID FROM OrderPayments"), rows("SELECT Key_ID FROM SyncStack WHERE TableName = 'OrderPayments'"))
    }

    @Test
    fun aUserWhoMayChangesTheLinePrice() {
        // Sets CanChangePrice on the server's user 3 before the order is built.
        server.putCatalogue("Users", JsonParser.parseString("""{"ID":3,"Name":"Продавец Петрова","Barcode":"2000000000039","IsAdmin":false,"IsDelivery":false,"IsSeller":true,"CanChangePrice":true,"Password":"2222","IsDeleted":false,"IsUpdated":false}""").asJsonObject)
        val order = newOrder()
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        order.onBarcodeScanned(BarcodeArgs("4600000000011"))
        // Two scans of the same barcode: 2 × 59.90 = 119.80.
        assertTrue(shows(order, 119.8))
        val rv = order.findViewById<RecyclerView>(R.id.rvSellerOrderItems)
        // Opens the first line's menu, and tapPopup picks the item by its visible label.
        row(rv, 0).findViewById<View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Изменить цену")
        idleUntil(500) { false }
        // The !! fails the test at once if the fragment has no dialog yet.
        val dialog = (order.supportFragmentManager.findFragmentByTag("CHANGE_PRICE_POSITON_DIALOG") as DialogFragment).dialog!!
        dialog.findViewById<EditText>(R.id.teAdapterInputPriceRub).setText("49")
        dialog.findViewById<EditText>(R.id.teAdapterInputPriceCop).setText("50")
        // answer confirms the dialog with the new price of 49.50.
        answer(order, "CHANGE_PRICE_POSITON_DIALOG")
        // 2 × 49.50 = 99.00.
        assertTrue(shows(order, 99.0))
        // Both scans sit on one line of quantity 2, and the new price replaces 59.9 there.
        assertEquals(listOf(listOf("2", "49.5")), rows("SELECT Qty, Price FROM OrderDetails"))
        // In Timestamp order, the last queued entry must refer to the OrderDetails row 1, with an
        // empty Field.
        assertEquals(listOf("OrderDetails", "1", "", "1"), rows("SELECT TableName, Operation, Field, Key_ID FROM SyncStack ORDER BY Timestamp").last())
    }

    @Test
    fun aMarkedArticleScannedWithoutItsCodeWaitsForTheCode() {
        // Article 103 is marked (IsMarked 1), so a scan of its plain barcode cannot complete the
        // line.
        server.putCatalogue("Arts", JsonParser.parseString("""{"ID":103,"Name":"Шоколад молочный","CategoryID":2,"IsMarked":1}""").asJsonObject)
        val order = newOrder()
        order.onBarcodeScanned(BarcodeArgs("4600000000035")) // the plain EAN, no marking code
        // Instead of a finished line, the screen moves to the page that waits for the marking
        // code.
        assertTrue(idleUntil { order.getCurrentFragment() is FragmentOrderScanMarkedDetails })
        // The line is already stored for ArtChar 203 at quantity 0, waiting for the code.
        assertEquals(listOf(listOf("203", "0")), rows("SELECT ArtChar_ServerID, Qty FROM OrderDetails"))
    }
}

package com.galnodex.datamobile.trade.seller

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutPaymentCash
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutSuccess
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import android.view.View
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderRefundDetails
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import org.robolectric.Shadows.shadowOf
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor
import kotlinx.coroutines.runBlocking
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderRefundScanMarkedDetails
import android.widget.Switch
import com.google.gson.JsonParser
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import org.robolectric.android.controller.ActivityController

/** Cheque copy and refund of a finished order printed on the KKM emulator. */
class RefundTest : SellerTest() {

    /** The finished order's screen that [printedOrder] opened last. */
    private lateinit var doneScreen: ActivityController<ActivitySellerOrder>

    /** A cash order of [code] at [price] checked out on the emulator (as CheckoutTest does), then opened again from the finished orders. */
    private fun printedOrder(vararg prefs: Pair<String, Any>, scans: Int = 1, code: String = "4600000000011", price: Double = 59.9): ActivitySellerOrder {
        val order = newOrder("ORDER_TYPE_PAY_DEFAULT" to 0, *prefs)
        repeat(scans) { order.onBarcodeScanned(BarcodeArgs(code)) }
        assertTrue(shows(order, price * scans))
        order.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        fun info() = order.getCurrentFragment()?.javaClass?.simpleName == "SellerFragmentOrderCheckoutInfo"
        idleUntil { info() || order.supportFragmentManager.findFragmentByTag("DialogChequeCopyError") != null }
        if (!info()) answer(order, "DialogChequeCopyError") // the emulator's shift is closed (first test in the JVM): open it
        fun next() { order.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick(); idleUntil(1500) { false } }
        assertTrue(idleUntil { info() })
        next()
        assertTrue(order.getCurrentFragment() is SellerFragmentOrderCheckoutPaymentCash)
        order.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText("${100 * scans}")
        next()
        assertTrue(idleUntil { order.getCurrentFragment() is SellerFragmentOrderCheckoutSuccess })
        next()
        val intent = Intent(order, ActivitySellerOrder::class.java).putExtra(Core.INTENT_ORDER_ROW_ID, order.order!!.innerID)
            .putExtra(Core.INTENT_ORDER_MODE, DMEnums.SellerOrderViewMode.SHOW_UNLOADED) // as the finished list opens it
        val done = Robolectric.buildActivity(ActivitySellerOrder::class.java, intent).also { doneScreen = it }.setup().get()
        assertTrue(idleUntil { done.getCurrentFragment() is FragmentOrderDetails })
        idleUntil(500) { false }
        return done
    }

    /** "Create refund" on the finished order opens its refund screen. */
    private fun refundOf(order: ActivitySellerOrder): ActivityOrderRefund {
        order.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        assertTrue(idleUntil { shadowOf(order).peekNextStartedActivity() != null })
        val refund = follow(order) as ActivityOrderRefund
        assertTrue(idleUntil { refund.getCurrentFragment() is FragmentOrderRefundDetails })
        idleUntil(500) { false }
        return refund
    }

    /** The refund of an order of the chocolate (art char 203, 79,50), made a marked article on the server, sold by its [KM]. */
    private fun soldMarked(vararg prefs: Pair<String, Any>): ActivityOrderRefund {
        server.putCatalogue("Arts", JsonParser.parseString("""{"ID":103,"Name":"Шоколад молочный","CategoryID":2,"IsMarked":1}""").asJsonObject)
        return refundOf(printedOrder(*prefs, code = KM, price = 79.5))
    }

    /** The refund's article choice, with its marked line's codes screen open. */
    private fun choiceOf(refund: ActivityOrderRefund): DocActivityChoiceArtForRefund {
        toolbarAction(refund, R.id.tbOrderRefund, R.id.order_toolbar_refund_add)
        assertTrue(idleUntil { shadowOf(refund).peekNextStartedActivity() != null })
        return (follow(refund) as DocActivityChoiceArtForRefund).also { codesOf(it) }
    }

    /** The codes screen of the choice's one line, from the line's menu. */
    private fun codesOf(choice: DocActivityChoiceArtForRefund) {
        row(choice.findViewById(R.id.rvChoiceDeliveryRefundArt), 0).findViewById<View>(R.id.ibRefundItemMenu).performClick()
        tapPopup("Сканировать код маркировки")
        assertTrue(idleUntil { choice.getCurrentFragment() is FragmentOrderRefundScanMarkedDetails })
        idleUntil(500) { false }
    }

    /** The code scanned on the codes screen and accepted. */
    private fun accept(choice: DocActivityChoiceArtForRefund) {
        choice.onBarcodeScanned(BarcodeArgs(KM))
        val ok = choice.findViewById<Button>(R.id.btnOrderDetailsBarcodeAccept)
        assertTrue(idleUntil { ok.visibility == View.VISIBLE })
        ok.performClick()
        assertTrue(idleUntil { rows("SELECT Qty FROM OrderRefundDetails") == listOf(listOf("1")) })
    }

    @Test
    fun printsTheChequeCopyOnTheEmulator() {
        val order = printedOrder()
        FiscalPrintService.prepare() // as each print page does: the state tells only of the next attempt
        order.findViewById<Button>(R.id.btnSellerPrintChequeCopy).performClick()
        assertTrue(idleUntil { FiscalPrintService.printChequeState is FiscalPrintService.PrintChequeState.Success }) // copy of cheque 1
        assertTrue(idleUntil { order.supportFragmentManager.fragments.none { it is DMNewWaitDialog } })
    }

    @Test
    fun theRefundScreenHearsTheKkmAfterTheOrderScreenBehindItStops() {
        val refund = refundOf(printedOrder())
        doneScreen.pause().stop() // as Android stops it: after the refund screen it opened has started
        Emulator.getInstance().reportZ() // the shift is closed
        refund.findViewById<Button>(R.id.btnOrderRefundItemsCheckout).performClick()
        answer(refund, "DialogChequeCopyError") // open it
        // the opened shift leads on to payment
        assertTrue(idleUntil { refund.getCurrentFragment()?.javaClass?.simpleName == "SellerFragmentRefundCheckoutInfo" })
        assertTrue(idleUntil { refund.supportFragmentManager.fragments.none { it is DMNewWaitDialog } })
    }

    @Test
    fun refundsTheChosenGoodsInCash() {
        // the statuses the admin set for a finished document
        val order = printedOrder("SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID" to 3, "SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID" to 2)
        val refund = refundOf(order)
        refund.findViewById<View>(R.id.dmsbvOrderRefundPhoneNumber).performClick()
        type(refund, "DIALOG_EDIT_NUMBER_PHONE", "9161234567")
        toolbarAction(refund, R.id.tbOrderRefund, R.id.order_toolbar_refund_add)
        assertTrue(idleUntil { shadowOf(refund).peekNextStartedActivity() != null })
        val pick = shadowOf(refund).peekNextStartedActivity()
        val choice = follow(refund) as DocActivityChoiceArtForRefund
        idleUntil(1000) { false }
        toolbarAction(choice, R.id.tbDeliveryChoiceArtCharForRefund, R.id.delivery_toolbar_refund_choice_art_select_all)
        choice.findViewById<View>(R.id.fbChoiceDeliveryRefundArtCommit).performClick()
        shadowOf(refund).receiveResult(pick, shadowOf(choice).resultCode, shadowOf(choice).resultIntent)
        // the order's line (select all) goes to the refund: qty 1 at the sale price 59.9
        assertTrue(idleUntil { rows("SELECT Qty, Price, SumOfSale, ArtChar_ServerID FROM OrderRefundDetails") == listOf(listOf("1", "59.9", "0", "201")) })
        refund.findViewById<Button>(R.id.btnOrderRefundItemsCheckout).performClick() // "to payment": the emulator's shift is open
        fun page() = refund.getCurrentFragment()?.javaClass?.simpleName
        fun next() { refund.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick(); idleUntil(1500) { false } }
        assertTrue(idleUntil { page() == "SellerFragmentRefundCheckoutInfo" })
        next()
        assertEquals("SellerFragmentRefundCheckoutPaymentCash", page())
        next() // the sum to pay back is offered
        assertTrue(idleUntil { page() == "SellerFragmentRefundCheckoutSuccess" }) // printed on the emulator
        next()
        assertTrue(refund.isFinishing)
        assertEquals(listOf(listOf("59.9", "0")), rows("SELECT Value, TypePay FROM OrderRefundPayments"))
        assertEquals(listOf(listOf("1", "1", "EMULATOR", "1", "+79161234567", "3", "2")),
            rows("SELECT IsUnloaded, IsCheckPrinted, KKMNumber, Order_ID, Phone, DocStatus_ServerID, PayStatus_ServerID FROM OrderRefunds"))
        val queued = rows("SELECT TableName, Operation FROM SyncStack WHERE TableName LIKE 'OrderRefund%'")
        assertTrue(queued.toString(), queued.containsAll(listOf(listOf("OrderRefunds", "0"), listOf("OrderRefundDetails", "0"),
            listOf("OrderRefundPayments", "0"), listOf("OrderRefunds", "6"))))
        assertTrue(listOf("Phone") in rows("SELECT Field FROM SyncStack WHERE TableName = 'OrderRefunds' AND Operation = 1"))
    }

    @Test
    fun aScannedArticleAddsToItsRefundRow() {
        val order = printedOrder(scans = 2)
        val refund = refundOf(order)
        for (qty in listOf("1", "2")) { // the second scan adds to the row that the first one made
            refund.onBarcodeScanned(BarcodeArgs("4600000000011"))
            assertTrue(idleUntil { rows("SELECT Qty FROM OrderRefundDetails") == listOf(listOf(qty)) })
        }
    }

    @Test
    fun anAcceptedMarkingCodeBelongsToItsRefundRowAndItsRemovalDropsTheRow() {
        val choice = choiceOf(soldMarked())
        accept(choice)
        // the first code of the article is kept with the refund row that its acceptance made
        assertEquals(rows("SELECT ID FROM OrderRefundDetails"), rows("SELECT OrderRefundDetails_ID FROM OrderRefundDetailBarcodes"))
        // its removal from the row's menu takes the article's one item, and so the row, off the refund
        codesOf(choice)
        row(choice.findViewById(R.id.rvOrderScanMarkedItems), 0).findViewById<View>(R.id.ibAdapterOrderItemMenu).performClick()
        tapPopup("Удалить")
        idleUntil { rows("SELECT Qty FROM OrderRefundDetails").isEmpty() }
        assertEquals(listOf<List<String?>>(), rows("SELECT Qty FROM OrderRefundDetails"))
    }

    @Test
    fun aMarkingCodeScannedOffTheRefundIsDeletedOnTheServerByItsId() {
        val choice = choiceOf(soldMarked("IS_WRITE_LOG" to true))
        accept(choice)
        // as an earlier round leaves it: all sent, and the code holds the id the server gave it
        SQLiteDB.getInstance().run { execSQL("UPDATE OrderRefundDetailBarcodes SET ServerID = 7001"); execSQL("DELETE FROM SyncStack") }
        // scanned again in the removing mode, then the next round (no sale queued, so the refused licence holds nothing
        // back): the server is asked to delete that code
        codesOf(choice)
        choice.findViewById<Switch>(R.id.switchScanMode).isChecked = true
        choice.onBarcodeScanned(BarcodeArgs(KM))
        assertTrue(idleUntil { rows("SELECT Key_ID FROM SyncStack WHERE TableName = 'OrderRefundDetailBarcodes'") == listOf(listOf("7001")) })
        runBlocking { SyncInteractor.instance.doServerSync() }
        assertEquals(listOf(7001), sent("DeleteOrderRefundDetailsBarcode").map { it.get("ServerID")?.asInt })
    }

    companion object {
        /** A GS1 DataMatrix marking code of the chocolate (GTIN 04600000000035), as OrderLinesTest scans it. */
        const val KM = "0104600000000035215ABCDEFGHIJKL\u001d91EE06\u001d92AbCdEfGhIjKlMnOpQrStUvWxYz0123456789+/AbCdEf="
    }
}

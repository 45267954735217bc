/*
 * One Robolectric test walks the seller checkout of a card order, and then a delivery checkout, to
 * the card payment page, switching the pay terminal in the settings between presses. After the
 * admin splash has started and LoadInteractor has loaded the data, the test creates an order of 2
 * × 59.9 and opens it. Each listed terminal must fail with its own message and save no payment;
 * then the emulator terminal pays 119.8, and a one-item refund pays back 59.9. Last, with a
 * courier as current user, a delivery switched to card pay must fail on the chosen terminal and
 * leave DeliveryPayments empty.
 */
package com.galnodex.datamobile.trade.devices

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import android.support.v7.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.widget.Button
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.DeliveriesInteractor
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckoutSuccess
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailLocalRepo
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The card page of a seller checkout with each pay terminal chosen in the settings; the emulator's
 * payment and a card refund of the same order are saved.
 */
class CardPaymentTest : AppTest() {

    /**
     * Returns the first column of the first row, or -1.0 when the query yields no row; use closes
     * the cursor either way.
     */
    private fun sqlDouble(sql: String): Double =
        SQLiteDB.getInstance().rawQuery(sql, null).use { c -> if (c.moveToFirst()) c.getDouble(0) else -1.0 }

    private fun useTerminal(name: String) {
        // The preference is written with commit, and Settings.readAll then reloads it into
        // Settings, so the next press of the pay button runs with the new terminal.
        settings().edit().putString("PAY_TERMINAL_TYPE_DEVICE", name).commit()
        Settings.readAll()
    }

    @Test
    fun cardPaymentOnEachTerminalAndRefund() {
        grantPermissions()
        // The first terminal is set before the admin splash starts, so the app starts with a
        // terminal already chosen.
        settings().edit().putString("PAY_TERMINAL_TYPE_DEVICE", "2Can").commit()
        val admin = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        assertTrue(idleUntil { startedBy(admin) != null })
        // loadData(null) must report success before the order below refers to goods with ServerID
        // 201.
        assertTrue(runBlocking { LoadInteractor().loadData(null) })
        // The current user is set directly, as a seller with ServerID 2, without going through a
        // login screen.
        Core.currentUser = User().apply { serverID = 2; name = "Продавец"; isSeller = true }
        val order = OrderLocalRepo().createNew("", "", DMEnums.TypePay.CARD)
        // One line of 2 × 59.9 gives the order total of 119.8 that the emulator's payment must
        // match.
        OrderDetailLocalRepo().insert(OrderDetail(orderInnerID = order.innerID, artChar = ArtChar(serverID = 201), qty = 2.0, price = 59.9))

        val screen = Robolectric.buildActivity(ActivitySellerOrder::class.java,
            Intent(context, ActivitySellerOrder::class.java)
                .putExtra(Core.INTENT_ORDER_ROW_ID, order.innerID)
                .putExtra(Core.INTENT_ORDER_MODE, DMEnums.SellerOrderViewMode.USUALL)).setup().get()
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnSellerOrderItemsCheckout)?.isShown == true })
        screen.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        // the emulator KKM's shift is closed: the app offers to open it
        assertTrue(idleUntil { screen.supportFragmentManager.findFragmentByTag("DialogChequeCopyError") != null })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Next becomes enabled once the checkout's first page is ready; pressing it leads to the
        // payments page with the pay button.
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnOrderCheckoutNext)?.isEnabled == true })
        screen.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay) != null })
        // every other terminal is made from its setting name and driven through its SDK until it fails
        val noLink = "Не удалось подключиться к терминалу"
        val noReader = "Не удалось подключиться к устройству!"
        // Each pair names a terminal as the setting stores it and the message its failed payment
        // must show; all of them run on the same open payments page.
        for ((name, error) in listOf("2Can" to noLink, "Атол 60Ф" to "Нет связи с устройством",
                "Tap-on-Phone(Сбербанк)" to "Tap-on-Phone не установлен", "Tap2Go" to noLink,
                "PAX A77" to "Не установлено платежное приложение", "PAX D200" to noReader, "Ingenico ICMP" to noReader)) {
            useTerminal(name)
            // Clearing the recorded dialogs and toasts keeps the previous terminal's message from
            // satisfying this terminal's check.
            ShadowDialog.reset(); ShadowToast.reset()
            screen.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay).performClick()
            // The message may come as a toast or as a dialog's message text, so either one
            // satisfies the check; the terminal's name labels a failure.
            assertTrue(name, idleUntil { error == ShadowToast.getTextOfLatestToast() || ShadowDialog.getShownDialogs()
                .any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == error } })
        }
        // None of the failed attempts saved a payment.
        assertEquals(0.0, sqlDouble("SELECT COUNT(*) FROM OrderPayments"), 0.0)
        useTerminal("Эмулятор")
        screen.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay).performClick()
        // The wait ends on any saved sum, and the exact value is checked next: 2 × 59.9 = 119.8.
        assertTrue(idleUntil { sqlDouble("SELECT SUM(Value) FROM OrderPayments WHERE Order_ID = ${order.innerID}") > 0 })
        assertEquals(119.8, sqlDouble("SELECT SUM(Value) FROM OrderPayments WHERE Order_ID = ${order.innerID}"), 0.001)
        // the slip is printed on the (emulator) KKM and the checkout goes on to the receipt
        assertTrue(idleUntil { screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .any { it is SellerFragmentOrderCheckoutSuccess } })

        // a refund of one item of this order, as the refund screen leaves it, paid back by card
        val refund = OrderRefund().apply { orderInnerID = order.innerID; typePay = DMEnums.TypePay.CARD
            clientNotificationType = DMEnums.ClientNotificationType.NOT; number = "DMOR-1"; date = order.date }
        // insertInDB returns the row id, which is set on the refund before the detail and the
        // intent refer to it.
        refund.innerID = OrderRefundLocalRepo().insertInDB(refund)
        // The refunded line is 1 × 59.9, so the card refund must total 59.9.
        OrderRefundDetailLocalRepo().insertInDB(OrderRefundDetail(orderRefund = refund, artChar = ArtChar(serverID = 201), qty = 1.0, price = 59.9))
        val refundScreen = Robolectric.buildActivity(ActivityOrderRefund::class.java,
            Intent(context, ActivityOrderRefund::class.java)
                .putExtra(Core.INTENT_ORDER_REFUND_ROW_ID, refund.innerID)
                .putExtra(Core.INTENT_ORDER_REFUND_MODE, DMEnums.SellerOrderViewMode.USUALL)).setup().get()
        assertTrue(idleUntil { refundScreen.findViewById<Button>(R.id.btnOrderRefundItemsCheckout)?.isShown == true })
        refundScreen.findViewById<Button>(R.id.btnOrderRefundItemsCheckout).performClick()
        assertTrue(idleUntil { refundScreen.findViewById<Button>(R.id.btnOrderCheckoutNext)?.isEnabled == true })
        refundScreen.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil { refundScreen.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay) != null })
        // The emulator is still the chosen terminal, so this press pays the refund back.
        refundScreen.findViewById<Button>(R.id.btnOrderCheckoutPaymentsDoPay).performClick()
        assertTrue(idleUntil { sqlDouble("SELECT SUM(Value) FROM OrderRefundPayments WHERE OrderRefund_ID = ${refund.innerID}") > 0 })
        assertEquals(59.9, sqlDouble("SELECT SUM(Value) FROM OrderRefundPayments WHERE OrderRefund_ID = ${refund.innerID}"), 0.001)

        // PayMe is driven by the delivery card page: a courier's delivery loaded from the server, paid by card
        assertTrue(runBlocking { DeliveriesInteractor().loadDeviceDeliveryDocsDirectly() } == true)
        Core.currentUser = User().apply { serverID = 2; name = "Курьер"; isDelivery = true }
        // Every loaded delivery is switched to card pay, so the checkout of delivery 701 leads to
        // the card page.
        SQLiteDB.getInstance().execSQL("UPDATE Deliveries SET TypePay = ?", arrayOf<Any>(DMEnums.TypePay.CARD.value))
        useTerminal("PayMe")
        // The view mode is cast to Serializable so that the Serializable overload of putExtra is
        // chosen.
        val delivery = Robolectric.buildActivity(ActivityDeliveryOrder::class.java,
            Intent(context, ActivityDeliveryOrder::class.java)
                .putExtra(Core.INTENT_DELIVERY_SERVER_ID, 701)
                .putExtra(Core.INTENT_DELIVERY_MODE, DMEnums.DeliveryViewMode.USUALL as java.io.Serializable)).setup().get()
        assertTrue(idleUntil { delivery.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout)?.isShown == true })
        delivery.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).performClick()
        assertTrue(idleUntil { delivery.findViewById<Button>(R.id.btnDeliveryCheckoutNext)?.isEnabled == true })
        delivery.findViewById<Button>(R.id.btnDeliveryCheckoutNext).performClick()
        assertTrue(idleUntil { delivery.findViewById<Button>(R.id.btnDeliveryCheckoutPaymentsDoPay) != null })
        // Dialogs left over from the seller checkout are cleared, so only this press's dialog can
        // match the message.
        ShadowDialog.reset()
        delivery.findViewById<Button>(R.id.btnDeliveryCheckoutPaymentsDoPay).performClick()
        assertTrue(idleUntil { ShadowDialog.getShownDialogs()
            .any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "No connection to the PayMe server" } })
        // The failed payment left no row in DeliveryPayments.
        assertEquals(0.0, sqlDouble("SELECT COUNT(*) FROM DeliveryPayments"), 0.0)
    }
}

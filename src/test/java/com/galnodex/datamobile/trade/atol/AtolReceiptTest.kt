package com.galnodex.datamobile.trade.atol

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.Spinner
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders
import com.galnodex.datamobile.trade.forms.seller.FragmentOrdersListCurrent
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galnodex.datamobile.trade.AppTest
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol
import com.galnodex.datamobile.trade.forms.admin.AdminSplash
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.server.AtolOnlineServer

/** A seller's sale and refund registered in Atol Online (the HTTPS stand-in). */
class AtolReceiptTest : AppTest() {

    /**
     * Flattens a view tree depth-first with each parent before its children, so a group holding
     * two plain views gives [group, child0, child1]. It is used to find the e-mail field inside
     * the dialog's window by type rather than by id.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private val atol = AtolOnlineServer("shop", "secret", "grp", "7700000003")

    @Before
    fun startAtol() {
        // Runs before each test, so atol.address() is available when payOrder builds the profile.
        atol.start(0)
        atol.trustInThisJvm()
    }

    @After
    fun stopAtol() = atol.stop()

    /** A cash order of two items taken to the receipt page, with the Atol Online profile holding [password]. */
    private fun payOrder(password: String): ActivitySellerOrder {
        grantPermissions()
        // commit writes synchronously, so the device type is stored before the splash activity
        // reads the settings.
        settings().edit().putString("KKM_TYPE_DEVICE", "Атол Online").commit()
        val splash = Robolectric.buildActivity(AdminSplash::class.java).setup().get()
        // Waits until the splash has started its next activity before the data load runs.
        assertTrue(idleUntil { startedBy(splash) != null })
        assertTrue(runBlocking { LoadInteractor().loadData(null) })
        // the default profile as the profile editor saves it, pointing at the stand-in
        AtolOnlineProfilesLocalRepo().insert(AtolOnlineProfile(atol.address(), "shop", password, "grp", true, "7700000003")
            .apply { name = "Основной профиль"; isDefault = true; sno = SnoEnumAtol.OSN; senderEmail = "shop@example.ru" })
        // the order as the seller's order jobs leave it
        Core.currentUser = UserLocalRepo().getUsers().first { it.serverID == 3 }
        // The order is created under Core.currentUser, set just above, which is the same user that
        // later logs in.
        val order = OrderLocalRepo().createNew("", "", DMEnums.TypePay.CASH)
        // One line of 2 × 59.9 makes a 119.8 cash sale.
        OrderDetailLocalRepo().insert(OrderDetail(orderInnerID = order.innerID, artChar = ArtChar(serverID = 201), qty = 2.0, price = 59.9))

        // the seller logs in and opens the order from the orders list
        val login = openLogin()
        val users = login.findViewById<Spinner>(R.id.spnrLoginUsers)
        assertTrue(idleUntil { users.count > 0 })
        // Selects the spinner position whose User has serverID 3; false means the selection is not
        // animated. The 100 ms idle that follows lets the selection settle before the password is
        // typed.
        users.setSelection((0 until users.count).first { (users.getItemAtPosition(it) as User).serverID == 3 }, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        login.findViewById<EditText>(R.id.etLoginPassword).setText("2222")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        assertTrue(idleUntil { shadowOf(login).peekNextStartedActivity() != null })
        val main = follow(login) as MainActivity
        // The current-orders list is the child fragment of FragmentOrders that shows the seller's
        // open orders.
        val list = (main.getCurrentFragment() as FragmentOrders).childFragmentManager.fragments.first { it is FragmentOrdersListCurrent }
        val rv = list.view!!.findViewById<RecyclerView>(R.id.rvSellerOrders)
        assertTrue(idleUntil {
            // Without a window, the RecyclerView creates holders only after an explicit measure
            // and layout. The measure and layout are repeated on every poll because the adapter
            // fills in later.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            rv.findViewHolderForAdapterPosition(1) != null
        })
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()  // row 0 is the day's header
        val screen = follow(main) as ActivitySellerOrder
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnSellerOrderItemsCheckout)?.isShown == true })
        screen.findViewById<Button>(R.id.btnSellerOrderItemsCheckout).performClick()
        // Atol Online needs the buyer's contact: the checkout asks for the e-mail
        assertTrue(idleUntil { screen.supportFragmentManager.findFragmentByTag("DIALOG_EDIT_EMAIL") != null })
        // The dialog is looked up by its fragment tag, because the checkout shows it only after
        // the click.
        val dialog = (screen.supportFragmentManager.findFragmentByTag("DIALOG_EDIT_EMAIL") as DialogFragment).dialog as AlertDialog
        all(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText("buyer@example.ru")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Next becomes enabled only after the e-mail has been accepted.
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btnOrderCheckoutNext)?.isEnabled == true })
        screen.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil { screen.findViewById<Button>(R.id.btbOrderCheckoutPaymentsWithoutLease) != null })
        screen.findViewById<Button>(R.id.btbOrderCheckoutPaymentsWithoutLease).performClick()
        // The screen is returned while the receipt registration is running; each test then waits
        // for that registration to end.
        return screen
    }

    @Test
    fun wrongPasswordIsRefusedAndNothingIsMarkedPrinted() {
        val screen = payOrder("wrong")
        // The text is read again on every poll. If the view does not exist yet, the safe call
        // gives the string "null", which simply fails the contains check.
        val state = { screen.findViewById<TextView>(R.id.tvOrderCheckoutPrintingState)?.text.toString() }
        assertTrue(idleUntil(20_000) { state().contains("Неверный логин или пароль") })
        assertTrue(screen.findViewById<View>(R.id.btnOrderCheckoutPrintingTryAgain).isShown)
        // IFNULL turns unset columns into "0" and "", so a flag or number that was never written
        // compares equal to "not printed".
        assertEquals(listOf(listOf("0", "")), rows("SELECT IFNULL(IsCheckPrinted, 0), IFNULL(KKMNumber, '') FROM Orders"))
    }

    @Test
    fun saleAndRefundAreRegisteredInAtolOnline() {
        val screen = payOrder("secret")
        // The order object is taken from the screen, so the refund below refers to the same
        // innerID and date.
        val order = screen.order!!
        // registered in Atol Online (token, sell, report "wait" then "done"): the QR on the success page
        assertTrue(idleUntil(20_000) { screen.findViewById<ImageView>(R.id.ivOrderQrCode)?.drawable != null })
        // single() also asserts that exactly one order row exists.
        val sale = rows("SELECT ChequeExternalId, IsCheckPrinted, KKMSessionNumber, ChequeNumber FROM Orders").single()
        assertTrue(sale[0]!!.matches(Regex("[0-9a-f]{32}")))
        assertEquals(listOf("1", "1", "1"), sale.drop(1))

        // a refund of one item of this order, as the refund screen leaves it, paid back in cash
        val refund = OrderRefund().apply { orderInnerID = order.innerID; typePay = DMEnums.TypePay.CASH
            clientNotificationType = DMEnums.ClientNotificationType.EMAIL; email = "buyer@example.ru"; number = "DMOR-1"; date = order.date }
        // The id returned by insertInDB is stored back in refund.innerID; the details and the
        // intent extra depend on it.
        refund.innerID = OrderRefundLocalRepo().insertInDB(refund)
        OrderRefundDetailLocalRepo().insertInDB(OrderRefundDetail(orderRefund = refund, artChar = ArtChar(serverID = 201), qty = 1.0, price = 59.9))
        val refundScreen = Robolectric.buildActivity(ActivityOrderRefund::class.java,
            Intent(context, ActivityOrderRefund::class.java)
                .putExtra(Core.INTENT_ORDER_REFUND_ROW_ID, refund.innerID)
                .putExtra(Core.INTENT_ORDER_REFUND_MODE, DMEnums.SellerOrderViewMode.USUALL)).setup().get()
        assertTrue(idleUntil { refundScreen.findViewById<Button>(R.id.btnOrderRefundItemsCheckout)?.isShown == true })
        refundScreen.findViewById<Button>(R.id.btnOrderRefundItemsCheckout).performClick()
        assertTrue(idleUntil { refundScreen.findViewById<Button>(R.id.btnOrderCheckoutNext)?.isEnabled == true })
        refundScreen.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil { refundScreen.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub) != null })
        // 59 roubles and 90 kopecks make 59.90, which is the refunded line of 1 × 59.9.
        refundScreen.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumRub).setText("59")
        refundScreen.findViewById<EditText>(R.id.teOrderCheckoutPaymentsGettingSumCop).setText("90")
        refundScreen.findViewById<Button>(R.id.btnOrderCheckoutNext).performClick()
        assertTrue(idleUntil(20_000) { refundScreen.findViewById<ImageView>(R.id.ivOrderQrCode)?.drawable != null })
        val back = rows("SELECT ChequeExternalId, IsCheckPrinted, ChequeNumber FROM OrderRefunds").single()
        // The refund gets its own 32-character hex external id, different from the sale's id.
        assertTrue(back[0]!!.matches(Regex("[0-9a-f]{32}")) && back[0] != sale[0])
        assertEquals(listOf("1", "2"), back.drop(1))  // the stand-in's second receipt of the shift
        // both external ids wait in the queue for /Update…ChequeExternalId
        assertEquals(listOf(listOf("Orders", "1"), listOf("OrderRefunds", "1")),
            rows("SELECT TableName, Key_ID FROM SyncStack WHERE Field = 'ChequeExternalId' ORDER BY Timestamp"))
    }
}

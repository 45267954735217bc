/*
 * Sets every sidebar attribute of a new order, one after another, by a list pick, a typed dialog
 * or the partner chooser. The test then reads back the Orders row and the update entries in
 * SyncStack, in time order. The second test types a buyer card number, and the order closes
 * because the seller licence is refused.
 */
package com.galnodex.datamobile.trade.seller

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.forms.common.ActivityChoicePartner
import com.galnodex.datamobile.trade.repositories.local.PartnerLocalRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The order's attributes in its sidebar. */
class OrderAttributesTest : SellerTest() {

    @Test
    fun eachAttributeIsSavedAndQueued() {
        val order = newOrder()
        // The 300 ms idle after each tap lets the list or input dialog come up before it is picked
        // or typed into.
        fun tap(id: Int) { order.findViewById<View>(id).performClick(); idleUntil(300) { false } }
        tap(R.id.dmsbvOrderTypePay); pickInList(1)
        tap(R.id.dmsbvOrderStatusPay); pickInList(1)
        tap(R.id.dmsbvOrderStatusDoc); pickInList(2)
        // The comment's input dialog is found under the same tag as the e-mail's.
        tap(R.id.dmsbvOrderComment); type(order, "DIALOG_EDIT_EMAIL", "к подъезду")
        tap(R.id.dmsbvOrderAddress); type(order, "DIALOG_EDIT_ADDRESS", "ул. Мира, 5")
        tap(R.id.dmsbvOrderEmail); type(order, "DIALOG_EDIT_EMAIL", "a@b.ru")
        tap(R.id.dmsbvOrderPhoneNumber); type(order, "DIALOG_EDIT_NUMBER_PHONE", "9161234567")
        tap(R.id.dmsbvOrderClientNotificationType); pickInList(1)
        tap(R.id.dmsbvOrderPartner)
        val pick = startedBy(order)!!
        assertEquals(ActivityChoicePartner::class.java.name, pick.component!!.className)
        // The partner result is built directly from the first locally stored partner, which saves
        // as Partner_ServerID 551.
        shadowOf(order).receiveResult(pick, android.app.Activity.RESULT_OK,
            Intent().putExtra(Core.INTENT_PARTNER_OBJECT, PartnerLocalRepo().getList().first()))
        idleUntil(1000) { false }
        // List indexes do not equal stored values: picks 1, 1, 2 save TypePay 1, PayStatus 2 and
        // DocStatus 3. The ten typed digits are saved with "+7" in front.
        assertEquals(listOf(listOf("1", "2", "3", "к подъезду", "ул. Мира, 5", "a@b.ru", "+79161234567", "1", "551")),
            rows("SELECT TypePay, PayStatus_ServerID, DocStatus_ServerID, Comment, Address, Email, Phone, ClientNotificationType, Partner_ServerID FROM Orders"))
        // each change queued as an update of its field, after the creation
        assertEquals(listOf("TypePay", "PayStatus", "DocStatus", "Comment", "Address", "Email", "Phone", "ClientNotificationType", "Partner"),
            rows("SELECT Field FROM SyncStack WHERE Operation = 1 ORDER BY Timestamp").drop(1).map { it[0] })
    }

    @Test
    fun aBuyerCardIsCheckedAtTheServerWhoseRefusedLicenceClosesTheOrder() {
        val order = newOrder()
        order.findViewById<View>(R.id.dmsbvOrderBuyerCard).performClick()
        type(order, "DIALOG_EDIT_USERNAME", "2900000000018")
        // the seller licence is refused: no card lookup, the order closes by the invalid GUID and the module is off
        assertTrue(idleUntil { order.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(order).resultCode)
        assertTrue(shadowOf(order).resultIntent.getBooleanExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, false))
        // No order carries card 601, so the card was never looked up and stored.
        assertEquals(emptyList<Any>(), rows("SELECT ID FROM Orders WHERE BuyerCard_ServerID = 601"))
        assertFalse(Core.isSellerIsActivated())
    }
}

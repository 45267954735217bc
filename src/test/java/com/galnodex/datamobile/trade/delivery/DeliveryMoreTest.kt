package com.galnodex.datamobile.trade.delivery

import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.delivery.DeliveryFragmentArtsWithCategories
import com.galnodex.datamobile.trade.user.UserTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.net.Uri
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.galnodex.datamobile.trade.common.web_service.data.DeliveryRefundXMLObject
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.galnodex.datamobile.trade.forms.common.ActivityShowFullImage

/**
 * More of the courier's jobs: the deliveries list, photos and refunds by the demo courier on documents held in the app's
 * database (the server stand-in refuses the licence, so the deliveries screen takes nothing from it), the catalogue from
 * the user launcher with what the stand-in holds.
 */
class DeliveryMoreTest : CourierTest() {

    /** The visible view showing [text], or null. */
    private fun find(view: View, text: String): View? =
        if (view.visibility != View.VISIBLE) null
        else if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /** Taps the clickable view around the one showing [text]. */
    private fun tap(root: View, text: String) {
        var v: View? = find(root, text)!!
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun rows(list: View): List<String> = list.findViewById<RecyclerView>(R.id.rvDeliveryOrders).let { rv ->
        if (rv.visibility != View.VISIBLE) emptyList()
        else (rv.adapter as AdapterDocs).deliveries.orEmpty().mapNotNull { (it.getDoc() as? BaseDocument)?.number }
    }

    /** A delivery the courier took earlier, opened from the taken tab. */
    private fun openTaken(id: Int): ActivityDeliveryOrder {
        val main = demoCourier { holdDelivery(id, taken = true) }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val taken = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1)
        assertTrue(idleUntil { rows(taken).isNotEmpty() })
        taken.findViewById<RecyclerView>(R.id.rvDeliveryOrders).getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main) as ActivityDeliveryOrder
        assertTrue(idleUntil { card.findViewById<View>(R.id.rvDeliveryOrderItems) != null })
        return card
    }

    @Test
    fun tabsCountFreeTakenAndFinishedAndTheFilterNarrowsThem() {
        val main = demoCourier { holdDelivery(702); holdDelivery(703, taken = true); holdDelivery(704, taken = true) { addProperty("IsUnloaded", true) } }
        val tabs = main.findViewById<View>(R.id.tlDeliveryOrders)
        assertTrue(idleUntil { texts(tabs, R.id.tvCustomDeliveryTabBadge) == listOf("2", "1", "1") })    // 701, 702 | 703 | 704
        val free = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(0)
        assertTrue(idleUntil { rows(free).toSet() == setOf("Д-000701", "Д-000702") })
        toolbar(main).menu.findItem(R.id.deliveries_toolbar_filter).actionView!!.findViewById<View>(R.id.ivDocsFilter).performClick()
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag("FILTER_DIALOG") != null })
        val dialog = (main.supportFragmentManager.findFragmentByTag("FILTER_DIALOG") as android.support.v4.app.DialogFragment).dialog as AlertDialog
        dialog.findViewById<TextView>(R.id.etFilterDialogValue)!!.text = "702"                   // the field "Номер" comes first
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { rows(free) == listOf("Д-000702") })
        assertTrue(idleUntil { texts(tabs, R.id.tvCustomDeliveryTabBadge) == listOf("1") })
        val saved = Settings.DELIVERY_DOCS_FILTER.also { Settings.DELIVERY_DOCS_FILTER = null }   // a static: none for the next tests
        assertEquals("Number" to "702", saved.column to saved.value)                                 // saved in the settings
    }

    @Test
    fun aPhotoFromTheCameraIsStoredInTheDocumentFolderListedAndMarksTheDeliveryStarted() {
        val card = openTaken(706)
        assertTrue(idleUntil { card.findViewById<View>(R.id.imgbtnDeliveryOrderTakePhoto)?.visibility == View.VISIBLE })
        card.findViewById<View>(R.id.imgbtnDeliveryOrderTakePhoto).performClick()
        val camera = shadowOf(card).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        assertEquals(Core.ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO, camera.requestCode)
        val uri = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val folder = File(Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY + "/706")
        // the camera writes the picture to the FileProvider file (the resolver's descriptors don't open under this JVM)
        File(folder, uri.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertEquals(0, SQLQuery.getCountRowsInTable("Deliveries", "WHERE ServerID = 706 AND StartedAt > 0"))
        shadowOf(card).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val name = folder.list()!!.single()
        assertTrue(name.matches(Regex("\\d{4}(_\\d\\d){5}\\.png")))
        // the demo courier's photo is not queued for the server (the app queues nothing in demo mode): the delivery is
        // marked started on the device
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("Deliveries", "WHERE ServerID = 706 AND StartedAt > 0") == 1 })

        card.findViewById<View>(R.id.imgbtnDeliveryOrderViewPhotos).performClick()
        assertTrue(idleUntil { card.getCurrentFragment() is FragmentDocPhotoGallery })
        val gallery = card.findViewById<RecyclerView>(R.id.rvFragmentDeliveryOrderPhotoGallery)
        assertTrue(idleUntil { gallery.adapter?.itemCount == 1 && gallery.childCount == 1 })
        gallery.getChildAt(0).performClick()                                           // the photo full size
        val full = follow(card) as ActivityShowFullImage
        assertEquals("${folder.path}/$name", full.intent.getStringExtra(Core.INTENT_IMAGE_PATH))
        assertTrue(idleUntil { (full.findViewById<ImageView>(R.id.ivShowFullImage).drawable as? BitmapDrawable)?.bitmap?.width == 4 })
    }

    /** The toolbar of [activity]'s window. */
    private fun toolbar(activity: Activity): android.support.v7.widget.Toolbar =
        views(activity.window.decorView).filterIsInstance<android.support.v7.widget.Toolbar>().first()

    /** [root] and all views under it, level by level. */
    private fun views(root: View): Sequence<View> = generateSequence(listOf(root)) { level ->
        level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null }
    }.flatten()

    /**
     * A refund document [doc] (as the server sends it) in the app's database, taken by this courier, saved as a download
     * saves it (DeliveryDocsLoadRestInteractor.parseDeliveryRefund) with its lines and payments.
     */
    private fun holdRefund(doc: JsonObject) {
        val sent = appGson.fromJson(doc, DeliveryRefundXMLObject::class.java)
        val refund = sent.deliveryRefund!!.also { it.taken = true }
        DeliveryRefundLocalRepo().insertInDB(refund)
        refund.innerID = DeliveryRefundLocalRepo().getInnerIDByServerID(refund.serverID)
        sent.deliveryRefundDetails.orEmpty().forEach { it!!.deliveryRefund = refund; DeliveryRefundDetailLocalRepo().insertInDB(it) }
        sent.deliveryRefundPayments.orEmpty().forEach { it!!.docID = refund.innerID; DeliveryRefundPaymentLocalRepo().insertInDB(it) }
    }

    /** Refund В-000951 of delivery 707, taken by the demo courier earlier, opened from the taken tab (ActivityRefund). */
    private fun openRefund(): Activity {
        val main = demoCourier {
            // delivery 707 (0,5 л × 2 at 59.90), paid in cash and finished earlier
            holdDelivery(707, taken = true) {
                addProperty("IsUnloaded", true)
                add("DeliveryPayments", JsonParser.parseString("""[{"ID": 1707, "Delivery_ID": 707, "Value": 119.8, "TypePay": 0, "IsPrepayed": false}]"""))
            }
            // a refund of it, taken by this courier earlier; the courier picks what comes back
            holdRefund(JsonParser.parseString("""{"ID": 951, "Number": "В-000951", "Date": "2026-12-16 10:00:00", "Delivery_ServerID": 707,
            "DateFrom": "2026-12-17 10:00:00", "DateTo": "2026-12-17 12:00:00", "DateStart": "2026-12-17 09:00:00", "DeviceSN": "${Core.deviceID}",
            "Barcode": "9900000009511", "Address": "ул. Садовая, 15", "Phones": "+79001234567", "ClientName": "Смирнов А.А.", "Manager": "Сидоров",
            "Priority": 1, "ClientNotificationType": 0, "TypePay": "0", "FiscalTags": "", "IsDeleted": false, "IsUpdated": false, "IsUnloaded": false,
            "User": {"ID": 2, "Name": "Курьер (демо)"}, "DocStatus": {"ID": 1, "Value": "Новый"}, "PayStatus": {"ID": 1, "Value": "Не оплачен"},
            "DeliveryRefundArts": [], "DeliveryRefundPayments": [], "DeliveryRefundDetails": []}""").asJsonObject)
        }
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val taken = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1)
        assertTrue(idleUntil { rows(taken) == listOf("В-000951") })
        taken.findViewById<RecyclerView>(R.id.rvDeliveryOrders).getChildAt(1).performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val card = follow(main)
        assertTrue(idleUntil { texts(card.window.decorView, 0).contains("Нет позиций возврата") })
        return card
    }

    @Test
    fun aRefundOfPartOfADeliveryIsChosenAndCheckedOutInCash() {
        settings().edit().putString("KKM_TYPE_DEVICE", "Эмулятор").commit()       // as the admin chose it
        val card = openRefund()

        toolbar(card).menu.performIdentifierAction(R.id.delivery_toolbar_refund_add, 0)      // choose the goods of the delivery
        assertTrue(idleUntil { shadowOf(card).peekNextStartedActivityForResult() != null })
        val request = shadowOf(card).peekNextStartedActivityForResult()
        val choice = follow(card)
        assertTrue(idleUntil { choice.findViewById<RecyclerView>(R.id.rvChoiceDeliveryRefundArt).childCount == 1 })
        assertTrue(texts(choice.window.decorView, 0).contains("Кол-во: 2"))
        choice.findViewById<RecyclerView>(R.id.rvChoiceDeliveryRefundArt).getChildAt(0).findViewById<View>(R.id.plvBtnPlus).performClick()
        choice.findViewById<View>(R.id.fbChoiceDeliveryRefundArtCommit).performClick()       // one of the two comes back
        assertTrue(choice.isFinishing)
        shadowOf(card).receiveResult(request.intent, shadowOf(choice).resultCode, shadowOf(choice).resultIntent)
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryRefundItemsTotalSum)?.text?.contains("59.90") == true })
        assertTrue(texts(card.window.decorView, 0).contains("Кол-во: 1"))
        // the service's state outlives a test in this process: start as a new process would (as the KKM tests do)
        FiscalPrintService.setKKMIsBusy(false)
        FiscalPrintService.startDisconnectFromKKM()
        assertTrue(idleUntil { !FiscalPrintService.isKKMIsBusy() })
        val emu = Emulator.getInstance()
        val cash = emu.cashInCashBox
        val wasOpen = emu.isSessionOpened
        card.findViewById<View>(R.id.btnDeliveryRefundItemsCheckout).performClick()
        if (!wasOpen) {   // the shift is closed: the app offers to open it
            assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView, 0).contains("Смена закрыта. Откройте смену.") } == true })
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvDeliveryCheckoutSumOfOrder)?.text?.toString() == "59,90 руб." })
        assertTrue(emu.isSessionOpened)
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // info → cash, the whole sum offered
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.teDeliveryCheckoutPaymentsGettingSumRub)?.text.toString() == "59" })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // cash → refund receipt printed → success
        assertTrue(idleUntil { Math.abs(cash - emu.cashInCashBox - 59.90) < 0.001 })   // the refund receipt paid out the cash
        assertTrue(idleUntil { SQLQuery.getCountRowsInTable("DeliveryRefundPayments", null) == 1 })
        card.findViewById<View>(R.id.btnDeliveryCheckoutNext).performClick()           // finish
        assertTrue(idleUntil { card.isFinishing })
        // saved on the device (the app queues nothing for the server in demo mode): the refund's cheque data and its finish
        assertEquals(1, SQLQuery.getCountRowsInTable("DeliveryRefunds", "WHERE ServerID = 951 AND IsCheckPrinted = 1 " +
            "AND KKMNumber = '${emu.deviceSN}' AND ChequeDatePrint <> '' AND IsUnloaded = 1 AND DateFinish <> ''"))
    }

    @Test
    fun cancellingTheRefundWithAReasonClosesItAndMarksItCancelled() {
        val card = openRefund()
        toolbar(card).menu.performIdentifierAction(R.id.delivery_toolbar_refund_menu, 0)     // the side menu (slides in only as drawn)
        card.findViewById<View>(R.id.btnDeliveryRefundCancel).performClick()
        val fm = (card as android.support.v4.app.FragmentActivity).supportFragmentManager
        assertTrue(idleUntil { fm.findFragmentByTag("DialogCancelDoc") != null })
        val dialog = (fm.findFragmentByTag("DialogCancelDoc") as android.support.v4.app.DialogFragment).dialog as AlertDialog
        assertTrue(texts(dialog.window!!.decorView, 0).contains("Укажите причину отмены"))
        views(dialog.window!!.decorView).filterIsInstance<android.widget.EditText>().first().setText("Клиент передумал")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { card.isFinishing })
        assertEquals(1, SQLQuery.getCountRowsInTable("DeliveryRefunds", "WHERE IsCanceled = 1 AND ReasonCancel = 'Клиент передумал'"))
    }

    /** The same article on two lines of a refund: the marked-code scan finds it once, both quantities at its price. */
    @Test
    fun anArticleOnTwoLinesOfARefundIsFoundOnceAtItsUnitPrice() {
        loadFromServer()
        val water = ArtCharLocalRepo().getByServerID(201)!!
        val refund = DeliveryRefund().apply { innerID = 7 }
        repeat(2) {
            DeliveryRefundDetailLocalRepo().insertInDB(DeliveryRefundDetail().apply {
                artChar = water; nds = water.nds; qty = 1.0; price = 59.9; deliveryRefund = refund })
        }
        val line = DeliveryRefundDetailLocalRepo().getByArtCharId(7, 201)!!
        assertEquals(listOf(2.0, 59.9), listOf(line.qty, line.price))
    }

    @Test
    fun catalogueListsCategoriesAndGoodsAndTheCardShowsTheArticle() {
        loadFromServer()
        val main = loginAs("Курьер Иванов", "1111")
        main.findViewById<NavigationView>(R.id.nvMainDelivery).menu.performIdentifierAction(R.id.menu_delivery_directories_arts, 0)
        assertTrue(idleUntil { main.getCurrentFragment() is DeliveryFragmentArtsWithCategories })
        val tree = main.findViewById<View>(R.id.treeViewCategories)
        assertTrue(idleUntil { find(tree, "Кондитерские изделия") != null && find(tree, "Напитки") != null })
        tap(tree, "Кондитерские изделия")
        val arts = main.findViewById<RecyclerView>(R.id.rvFragmentArtChars)
        assertTrue(idleUntil { arts.visibility == View.VISIBLE && arts.childCount == 1 })
        assertEquals(listOf("100 г", "89.5 руб.", "79.5 руб."), texts(arts, 0).take(3))   // the goods of the category (ArtChar 203)
        arts.getChildAt(0).performClick()
        assertTrue(idleUntil { main.getCurrentFragment() is FragmentViewArt })
        val card = main.getCurrentFragment()!!.view!!
        assertTrue(idleUntil { card.findViewById<TextView>(R.id.tvViewArtName).text.toString() == "100 г" })
        assertEquals("Плитка", card.findViewById<TextView>(R.id.tvViewArtDescription).text.toString())
        assertEquals("79.5 руб", card.findViewById<TextView>(R.id.tvViewArtSalePrice).text.toString())
        assertTrue(texts(card, 0).contains("В наличии (30 шт)"))
    }
}

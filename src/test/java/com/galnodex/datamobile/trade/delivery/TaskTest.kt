package com.galnodex.datamobile.trade.delivery

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.ActivityTask
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The courier's actions on a task taken earlier (the take itself: in DeliveryTest). The stand-in refuses the licence,
 * so the task is held in the demo database, where the app makes no check and queues and sends nothing: each action is
 * checked by what the app saves.
 */
class TaskTest : CourierTest() {

    /** A task as the server sends it, taken by this device earlier (as CourierTest.delivery's taken). */
    private fun task(id: Int) = JsonParser.parseString("""{"ID": $id, "Number": "З-000$id",
        "Date": "2026-12-16 10:00:00", "DateFrom": "2026-12-17 10:00:00", "DateTo": "2026-12-17 12:00:00", "Description": "Задание $id",
        "Address": "ул. Садовая, 15", "Phones": "+79001234567", "ClientName": "Смирнов А.А.", "Priority": 1, "IsDeleted": false,
        "IsUpdated": false, "DeviceSN": "${Core.deviceID}", "DateStart": "2026-12-17 09:00:00",
        "User": {"ID": 2, "Name": "Курьер (демо)"}, "DocStatus": {"ID": 1, "Value": "Новый"}}""").asJsonObject

    private fun numbers(rv: RecyclerView) = (rv.adapter as? AdapterDocs)?.deliveries.orEmpty().mapNotNull { (it.getDoc() as? BaseDocument)?.number }

    /** Opens task [id] from the taken tab of [main]. */
    private fun open(main: MainActivity, id: Int): ActivityTask {
        assertTrue(idleUntil { main.findViewById<ViewGroup>(R.id.vpDeliveryOrders)?.getChildAt(1) != null })
        val rv = main.findViewById<ViewGroup>(R.id.vpDeliveryOrders).getChildAt(1).findViewById<RecyclerView>(R.id.rvDeliveryOrders)
        assertTrue(idleUntil { "З-000$id" in numbers(rv) })
        val position = numbers(rv).indexOf("З-000$id") + 1
        rv.scrollToPosition(position)
        assertTrue(idleUntil { rv.findViewHolderForAdapterPosition(position) != null })
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        val task = follow(main) as ActivityTask
        assertTrue(idleUntil { task.findViewById<TextView>(R.id.tvDeliveryTaskDescription)?.text?.toString() == "Задание $id" })
        return task
    }

    private fun tap(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idleUntil(300) { false } }

    @Test
    fun editsPhotoAndFinishOfATakenTaskAreSaved() {
        val task = open(demoCourier {
            holdTask(task(911), taken = true)
            Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = 3   // as the admin set it (the demo choice clears it)
        }, 911)
        tap(task, R.id.dmsbvDeliveryTaskComment); type(task, "DIALOG_EDIT_COMMENT", "Позвонить заранее")
        tap(task, R.id.dmsbvDeliveryTaskStatusDoc); pickInList(1)
        task.findViewById<DMSwitchView>(R.id.dmsvDeliveryTaskIsFixed).performClick()
        assertTrue(idleUntil { rows("SELECT IsFixed FROM DeliveryTasks WHERE ServerID = 911") == listOf(listOf("1")) })
        assertEquals(listOf(listOf("Позвонить заранее", "2")), rows("SELECT Comment, DocStatus_ServerID FROM DeliveryTasks WHERE ServerID = 911"))

        tap(task, R.id.imgbtnDeliveryTaskTakePhoto)
        val camera = shadowOf(task).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val uri = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val folder = File(Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK + "/" + rows("SELECT ID FROM DeliveryTasks WHERE ServerID = 911")[0][0])
        // the camera writes the picture to the FileProvider file in the task's folder (as in DeliveryMoreTest's photo test)
        File(folder, uri.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(task).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // the app takes the photo (its demo path queues nothing and shows its usual message)
        assertTrue(idleUntil { texts(task.window.decorView).contains("Фото отправлено") })

        tap(task, R.id.btnDeliveryTaskMainAction)
        assertTrue(idleUntil { task.isFinishing })
        assertEquals(listOf(listOf("1", "0", "3")), rows("SELECT IsUnloaded, IsFixed, DocStatus_ServerID FROM DeliveryTasks WHERE ServerID = 911"))
    }

    @Test
    fun aTaskCancelledWithAReasonOrHandedToAnotherCourierLeavesTheScreenAndIsSaved() {
        val main = demoCourier {
            holdTask(task(912), taken = true); holdTask(task(913), taken = true)
            // the other courier, as the users' download saves him
            SQLiteDB.getInstance().execSQL("INSERT INTO Users (ServerID, Name, Barcode, IsAdmin, IsDelivery, IsSeller, CanChangePrice, Password) " +
                "VALUES (4, 'Курьер Сидоров', '2000000000046', 0, 1, 0, 0, '4444')")
        }
        val cancelled = open(main, 912)
        tap(cancelled, R.id.btnDeliveryTaskCancel); type(cancelled, "DialogCancelDoc", "Клиент отказался")
        assertTrue(idleUntil { cancelled.isFinishing })
        assertEquals(listOf(listOf("1", "Клиент отказался")), rows("SELECT IsCanceled, ReasonCancel FROM DeliveryTasks WHERE ServerID = 912"))

        val given = open(main, 913)
        tap(given, R.id.btnDeliveryTaskChangeOwner); pickInList(1)       // "Всем", then the other courier
        assertTrue(idleUntil { given.isFinishing })
        assertEquals(listOf(listOf("1")), rows("SELECT IsDeleted FROM DeliveryTasks WHERE ServerID = 913"))
    }
}

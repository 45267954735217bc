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
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.forms.delivery.ActivityTask
import com.galnodex.datamobile.trade.interactors.sync.SyncInteractor
import com.galnodex.datamobile.trade.user.UserTest
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J39: the courier's actions on a task taken earlier (the take itself: DeliveryTest.j39). */
class TaskTest : UserTest() {

    /** A task on the server, taken by this device earlier (as DeliveryTest.putDelivery's taken). */
    private fun putTask(id: Int) = server.putDocument("DeliveryTasks", JsonParser.parseString("""{"ID": $id, "Number": "З-000$id",
        "Date": "2026-12-16 10:00:00", "DateFrom": "2026-12-17 10:00:00", "DateTo": "2026-12-17 12:00:00", "Description": "Задание $id",
        "Address": "ул. Садовая, 15", "Phones": "+79001234567", "ClientName": "Смирнов А.А.", "Priority": 1, "IsDeleted": false,
        "IsUpdated": false, "DeviceSN": "${Core.deviceID}", "DateStart": "2026-12-17 09:00:00",
        "User": {"ID": 2, "Name": "Курьер Иванов"}, "DocStatus": {"ID": 1, "Value": "Новый"}}""").asJsonObject)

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
    fun editsPhotoAndFinishOfATakenTaskAreSavedQueuedAndSent() {
        settings().edit().putInt("DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID", 3).commit()   // as the admin set it
        loadFromServer()
        putTask(911)
        val task = open(loginAs("Курьер Иванов", "1111"), 911)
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
        // the camera writes the picture to the FileProvider file (as in DeliveryMoreTest.j35)
        File(folder, uri.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(task).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val photo = folder.list()!!.single().removeSuffix(".png")
        assertTrue(idleUntil { rows("SELECT Field FROM SyncStack WHERE TableName = 'DeliveryTasks' AND Operation = 5") == listOf(listOf(photo)) })

        tap(task, R.id.btnDeliveryTaskMainAction)
        assertTrue(idleUntil { task.isFinishing })
        assertEquals(listOf(listOf("1", "0", "3")), rows("SELECT IsUnloaded, IsFixed, DocStatus_ServerID FROM DeliveryTasks WHERE ServerID = 911"))
        // queued: UPDATE (1) of the comment and status, the photo (5), the status set on finish, FINISH (6)
        assertEquals(listOf("1 Comment", "1 DocStatus", "5 $photo", "1 DocStatus", "6 "),
            rows("SELECT Operation || ' ' || Field FROM SyncStack WHERE Key_ID = 911 ORDER BY ID").map { it[0] })

        runBlocking { SyncInteractor.getInstance().doServerSync() }
        val held = server.document("DeliveryTasks", 911)
        assertEquals(listOf("Позвонить заранее", "3", "true"), listOf(held["Comment"].asString, held["DocStatus"].asJsonObject["ID"].asString, held["IsFinished"].asString))
        assertEquals(photo, server.received("Photos").single()["Name"].asString)
        assertTrue(rows("SELECT * FROM SyncStack").isEmpty())
    }

    @Test
    fun aTaskCancelledWithAReasonOrHandedToAnotherCourierLeavesTheScreenAndReachesTheServer() {
        server.putCatalogue("Users", JsonParser.parseString("""{"ID": 4, "Name": "Курьер Сидоров", "Barcode": "2000000000046", "IsAdmin": false,
            "IsDelivery": true, "IsSeller": false, "CanChangePrice": false, "Password": "4444", "IsDeleted": false, "IsUpdated": false}""").asJsonObject)
        loadFromServer()
        putTask(912); putTask(913)
        val main = loginAs("Курьер Иванов", "1111")
        val cancelled = open(main, 912)
        tap(cancelled, R.id.btnDeliveryTaskCancel); type(cancelled, "DialogCancelDoc", "Клиент отказался")
        assertTrue(idleUntil { cancelled.isFinishing })
        assertEquals(listOf(listOf("1", "Клиент отказался")), rows("SELECT IsCanceled, ReasonCancel FROM DeliveryTasks WHERE ServerID = 912"))

        val given = open(main, 913)
        tap(given, R.id.btnDeliveryTaskChangeOwner); pickInList(1)       // "Всем", then the other courier
        assertTrue(idleUntil { given.isFinishing })
        assertEquals(listOf(listOf("1")), rows("SELECT IsDeleted FROM DeliveryTasks WHERE ServerID = 913"))
        assertEquals(listOf(listOf("912", "1", "IsCanceled", "2"), listOf("913", "7", "ChangeOwner", "4")),
            rows("SELECT Key_ID, Operation, Field, User_ServerID FROM SyncStack ORDER BY ID"))

        runBlocking { SyncInteractor.getInstance().doServerSync() }
        assertEquals("Клиент отказался", server.document("DeliveryTasks", 912)["ReasonCancel"].asString)
        assertEquals(4, server.document("DeliveryTasks", 913)["User"].asJsonObject["ID"].asInt)
    }
}

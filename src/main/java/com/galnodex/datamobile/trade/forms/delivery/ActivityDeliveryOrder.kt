/*
 * Shows one delivery document, chosen by the server ID and view mode passed in the starting
 * intent. On a fresh start, onCreate launches a coroutine that loads the status lists, cancel
 * reasons and the delivery on the IO dispatcher. Back on the main thread, setData then attaches
 * FragmentDeliveryDetails. After recreation, the delivery and lists are read back from the saved
 * bundle and no load runs. The status update methods change the in-memory delivery, save it
 * through the interactor and, unless the demo database is in use, queue a sync stack record.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentDeliveryDetails
import com.galnodex.datamobile.trade.interactors.delivery.ActivityDeliveryOrderInteractor

import java.io.Serializable
import java.math.BigDecimal

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.TransAPIFactory

class ActivityDeliveryOrder : DMBaseDocActivity(), CoroutineScope {

    companion object {
        /**
         * Starts the screen for a result with ACTIVITY_FOR_RESULT_OPEN_DELIVERY, so the caller's
         * onActivityResult can tell this screen apart. The mode is cast to Serializable to pick
         * that putExtra overload, which matches the getSerializableExtra read in onCreate.
         */
        fun open(mActivity: DMBaseFragmentActivity, serverID: Int, mMode: DMEnums.DeliveryViewMode) {
            val intent = Intent(mActivity, ActivityDeliveryOrder::class.java)
            intent.putExtra(Core.INTENT_DELIVERY_SERVER_ID, serverID)
            intent.putExtra(Core.INTENT_DELIVERY_MODE, mMode as Serializable)
            mActivity.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY
            )
        }
    }

    /**
     * Coroutines launched here run on the UI thread. SupervisorJob keeps one failing child from
     * cancelling the others. onDestroy cancels the whole context.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    var api: ITransAPI? = TransAPIFactory.createTransAPI(this)
    var tvDeliveryCancelHint: TextView? = null
    var delivery: Delivery? = null
    /**
     * Kotlin already generates a getDelivery() JVM method for the property, so this function is
     * renamed to getDeliveryAlias in bytecode to avoid the clash. Kotlin callers still call it as
     * getDelivery().
     */
    @JvmName("getDeliveryAlias") fun getDelivery(): Delivery? = delivery
    /**
     * Stays 0 until onCreate reads the intent, and becomes -1 when the extra is absent.
     */
    var deliveryServerID = 0
    /**
     * Only reassigned from the saved bundle in this class. Both sum methods read it and return 0.0
     * when it is null.
     */
    var deliveryDetails: ArrayList<DeliveryDetail>? = ArrayList()
    var docScanMarkedItems: List<DocScanMarkedItem>? = emptyList()
    lateinit var mode: DMEnums.DeliveryViewMode
    var listPayStatuses: ArrayList<PayStatus>? = ArrayList()
    var listDocStatuses: ArrayList<DocStatus>? = ArrayList()
    var listDeliveryReasonsCancel: ArrayList<DeliveryReasonCancel>? = ArrayList()
    /**
     * Stays 0 unless getDeliveryInfo finds the delivery while mode is SHOW_UNLOADED.
     */
    var qtyArtsForRefund: Int = 0
    private val interactor = ActivityDeliveryOrderInteractor()

    /**
     * Checked at the start of the launched coroutine and set in onDestroy next to the context
     * cancel.
     */
    private var isCoroutineCanceled = false


    override fun getDoc(): BaseDocument? {
        return delivery
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.delivery_activity_order)
        // The keys must match onSaveInstanceState exactly, including the capital L in
        // "ListDocStatuses".
        if (savedInstanceState != null) {
            delivery = savedInstanceState.getParcelable("mDelivery")
            deliveryDetails =
                savedInstanceState.getParcelableArrayList("mDeliveryItems")
            listPayStatuses =
                savedInstanceState.getParcelableArrayList("listPayStatuses")
            listDocStatuses =
                savedInstanceState.getParcelableArrayList("ListDocStatuses")
            listDeliveryReasonsCancel =
                savedInstanceState.getParcelableArrayList(
                    "mListDeliveryReasonsCancel"
                )
        }

        // mode is lateinit and getDeliveryInfo reads it, so a starting intent has to carry
        // INTENT_DELIVERY_MODE, as open does.
        intent?.let {
            deliveryServerID =
                it.getIntExtra(Core.INTENT_DELIVERY_SERVER_ID, -1)
            mode =
                it.getSerializableExtra(Core.INTENT_DELIVERY_MODE) as DMEnums.DeliveryViewMode
        }

        setToolbarNavigationOnClickListener {
            finish()
        }
        setToolbar(findViewById<View>(R.id.tbDeliveryOrder) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flDeliveryOrder) as FrameLayout)

        tvDeliveryCancelHint = findViewById<View>(R.id.tvDeliveryCancelHint) as TextView

        // Loads only when nothing was restored. withContext moves the database work to IO, then
        // setData runs on Main because the scope's dispatcher is Main.
        if (delivery == null) {
            launch {
                if (!isCoroutineCanceled) {
                    delivery = withContext(Dispatchers.IO) {
                        getDeliveryInfo()
                    }
                    setData()
                }
            }
        }
    }

    /**
     * Marking the flag and cancelling the context stops a pending load from calling setData after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    /**
     * Adds the fragment only when a delivery exists and no fragment is current, so repeat calls do
     * not stack fragments. If the load returns null, nothing is shown.
     */
    fun setData() {
        if (delivery != null) {
            if (getCurrentFragment() == null) {
                setCurrentFragment(FragmentDeliveryDetails())
                setFragment(getCurrentFragment(), null, TAG_FRAGMENT, false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("mDelivery", delivery)
        outState.putParcelableArrayList("mDeliveryItems", deliveryDetails)
        outState.putParcelableArrayList("ListDocStatuses", listDocStatuses)
        outState.putParcelableArrayList("listPayStatuses", listPayStatuses)
        outState.putParcelableArrayList(
            "mListDeliveryReasonsCancel",
            listDeliveryReasonsCancel
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * Every result, whatever its request code, is passed on to onPaymentResult with this screen's
     * name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onPaymentResult(requestCode, resultCode, data, "ActivityDeliveryOrder")
    }

    /**
     * Adds sumWithDiscount in BigDecimal over rows that are not canceled and have qty > 0.
     * Example: rows of 10.50 (qty 2), 3.20 (canceled) and 5.00 (qty 0) give 10.50.
     */
    fun calculateTotalSumOfDelivery(): Double {

        var sum = BigDecimal.ZERO

        val deliveryItems = deliveryDetails?.filter { !it.isCanceled && it.qty > 0 }

        deliveryItems?.forEach {
            sum = sum.add(it.sumWithDiscount)
        }

        return sum.toDouble()
    }

    /**
     * Leaves the summing to Delivery.calculateDeliverySum. Returns 0.0 when the details list is
     * null, but delivery must already be loaded.
     */
    fun calculateTotalSumOfDelivery_New(): Double {
        var sum: Double
        sum = 0.0

        if (deliveryDetails == null) {
            return sum
        }

        sum = delivery!!.calculateDeliverySum(deliveryDetails!!)

        return sum
    }

    /**
     * The status is assigned in memory before saving, so it stays changed even when the save
     * throws. Errors are shown to the user and reported as false.
     */
    fun updateDocStatus(docStatus: DocStatus): Boolean {
        try {
            delivery!!.docStatus = docStatus
            interactor.updateDeliveryDocStatus(delivery!!)
            if (!Settings.USE_DEMO_DB) {
                // The sync record names the table, an UPDATE operation, the changed field and the
                // delivery's serverID.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Deliveries,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_DOC_STATUS,
                    delivery!!.serverID
                )
            }
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_order_update_info),
                e.message
            )
        }
        return false
    }

    /**
     * Follows the same steps as updateDocStatus, but queues FIELD_DELIVERY_PAY_STATUS instead.
     */
    fun updatePayStatus(mPayStatus: PayStatus): Boolean {
        try {
            delivery!!.payStatus = mPayStatus
            interactor.updateDeliveryPayStatus(delivery!!)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Deliveries,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_PAY_STATUS,
                    delivery!!.serverID
                )
            }
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_order_update_info),
                e.message
            )
        }
        return false
    }

    /**
     * Called on the IO dispatcher from onCreate, so these field assignments happen off the main
     * thread before setData reads state.
     */
    fun getDeliveryInfo(): Delivery? {

        listPayStatuses = interactor.getPayStatusList()
        listDocStatuses = interactor.getDocStatusList()


        listDeliveryReasonsCancel = interactor.getDeliveryReasonCancel()

        val delivery = interactor.getDeliveryByServerId(deliveryServerID)



        delivery?.let {
            // The received and prepaid sums are computed into the delivery object before it is
            // returned for display.
            interactor.calculateReceivedSum(it)
            interactor.calculatePrepayedSum(it)
            if (mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED)
                qtyArtsForRefund = interactor.getQtyForDoc(DMEnums.DocRefundMode.DELIVERY, deliveryServerID)


            // The flag is cleared in memory before saving. If the save fails, the error is only
            // printed, so the toast will not repeat for this loaded object.
            if (it.isTaken && it.isDetailsUpdated) {
                //Сообщаем, что в процессе работы был изменен док на сервере. Скорее всего изменена ТЧ
                Utils.showToastAsync(Utils.getResourcesString(R.string.doc_details_was_update_on_server))
                it.isDetailsUpdated = false
                try {
                    interactor.updateDeliveryIsDetailsUpdated(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }



        return delivery
    }

    /**
     * Returns RESULT_CANCELED with INTENT_CLOSED_BY_INVALID_GUID, so the caller can tell this
     * apart from a plain toolbar finish, which sends no data.
     */
    fun closeByInvalidGUID() {
        val intent = Intent()
        intent.putExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, true)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }
}

/*
 * Shows one order refund. open() starts the activity for a result with a refund row ID and a view
 * mode. onCreate either restores the refund, its detail rows and the two status lists from saved
 * state, or loads them through the interactor on the IO dispatcher inside a coroutine. After a
 * load, setData attaches FragmentOrderRefundDetails. The status update methods write through the
 * interactor and, unless the demo database is in use, queue a sync-stack record. The coroutine
 * scope belongs to the activity and is cancelled in onDestroy.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.content.Intent
import android.os.Bundle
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
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderRefundDetails
import com.galnodex.datamobile.trade.interactors.seller.ActivityOrderRefundInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.TransAPIFactory

import java.math.BigDecimal
import kotlin.coroutines.CoroutineContext

class ActivityOrderRefund : DMBaseDocActivity(), CoroutineScope {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others; the whole
     * context is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private var isCoroutineCanceled = false

    var api: ITransAPI? = TransAPIFactory.createTransAPI(this)

    var orderRefund: OrderRefund? = null
    override fun getDoc(): BaseDocument? {
        return orderRefund
    }
    /**
     * Stays 0 until onCreate reads the intent, which gives -1 when the extra is absent.
     */
    var orderRefundRowID: Int = 0
        private set
    lateinit var mode: DMEnums.SellerOrderViewMode

    lateinit var tvOrderRefundCancelHint: TextView

    /**
     * These start empty and are replaced either by lists restored from the Bundle or by the
     * interactor's lists in getOrderRefundInfo.
     */
    var listPayStatuses: ArrayList<PayStatus>? = ArrayList()
    var listDocStatuses: ArrayList<DocStatus>? = ArrayList()

    val interactor = ActivityOrderRefundInteractor()

    var orderRefundDetails: ArrayList<OrderRefundDetail>? = ArrayList()

    companion object {
        /**
         * Открыть возврат заказа
         *
         * @param mActivity
         * @param mRefundRowID
         * @param mMode
         */
        fun open(mActivity: DMBaseFragmentActivity, mRefundRowID: Int, mMode: DMEnums.SellerOrderViewMode) {
            // The Intent and startActivityForResult run against the calling activity, so the
            // result goes back to it with request code ACTIVITY_FOR_RESULT_OPEN_DELIVERY_REFUND.
            with(mActivity) {
                val intent = Intent(this, ActivityOrderRefund::class.java)
                intent.putExtra(Core.INTENT_ORDER_REFUND_ROW_ID, mRefundRowID)
                intent.putExtra(Core.INTENT_ORDER_REFUND_MODE, mMode)
                startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY_REFUND)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_activity_refund)

        // Keys must match onSaveInstanceState exactly, including the capital L in
        // "ListDocStatuses". A restored non-null refund stops the reload below.
        if (savedInstanceState != null) {
            orderRefund = savedInstanceState.getParcelable("mOrderRefund")
            orderRefundDetails = savedInstanceState.getParcelableArrayList("mOrderRefundItems")
            listPayStatuses = savedInstanceState.getParcelableArrayList("listPayStatuses")
            listDocStatuses = savedInstanceState.getParcelableArrayList("ListDocStatuses")
        }

        if (intent != null) {
            orderRefundRowID = intent.getIntExtra(Core.INTENT_ORDER_REFUND_ROW_ID, -1)
            // The non-null cast throws if the mode extra is missing, so callers must pass it, as
            // open() does.
            mode = intent.getSerializableExtra(Core.INTENT_ORDER_REFUND_MODE) as DMEnums.SellerOrderViewMode
        }

        setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById(R.id.tbOrderRefund) as DMToolbar)
        setCurrentFrame(findViewById(R.id.flOrderRefund) as FrameLayout)

        tvOrderRefundCancelHint = findViewById(R.id.tvOrderRefundCancelHint) as TextView

        // Loads only when nothing was restored, so a configuration change does not query the
        // database again.
        if(orderRefund == null){
            launch {

                // onDestroy sets this flag, so a coroutine that starts after destruction skips the
                // load.
                if (!isCoroutineCanceled) {
                    orderRefund = getOrderRefundInfo()
                    setData()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the payment handler together with this activity's name as a tag.
        onPaymentResult(requestCode, resultCode, data, "ActivityOrderRefund")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before the scope is cancelled, which also covers coroutines that have
        // not started yet.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    fun setData(){
        // The fragment is attached at most once and only when a refund was found. A null result
        // from the load leaves the frame empty.
        if(orderRefund != null && currentFragment == null){
            currentFragment = FragmentOrderRefundDetails()
            setFragment(currentFragment, null, TAG_FRAGMENT, false)
        }

    }

    /**
     * The same four keys are read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState.putParcelable("mOrderRefund", orderRefund)
        outState.putParcelableArrayList("mOrderRefundItems", orderRefundDetails)
        outState.putParcelableArrayList("ListDocStatuses", listDocStatuses)
        outState.putParcelableArrayList("listPayStatuses", listPayStatuses)

        super.onSaveInstanceState(outState)
    }

    /** Посчитать общую сумму возврата по позициям с количеством больше нуля (OrderRefundDetail.sumWithDiscount) */
    fun calculateTotalSumOfOrderRefund(): Double {
        // Amounts are summed as BigDecimal and converted to Double only at the end. Rows with qty
        // 2 and sum 10.50, qty 0 and sum 5.00, and qty 1 and sum 3.25 give 13.75. A null list
        // gives 0.0.
        var result = BigDecimal.ZERO
        orderRefundDetails?.let {
            val filteredItems = it.filter { details -> details.qty > 0 }
            filteredItems.forEach { details ->

                result = result.add(details.sumWithDiscount)
            }
        }
        return result.toDouble()
    }

    /** Получить Возврат оплаты по внутреннему идентификатору записи в БД */
    private suspend fun getOrderRefundInfo(): OrderRefund? {

        // The status list fields are assigned here on the IO thread as a side effect. The refunded
        // sum is calculated on the loaded refund before it is returned, and no matching row yields
        // null.
        return withContext(Dispatchers.IO) {
            listPayStatuses = interactor.payStatusList
            listDocStatuses = interactor.docStatusList
            val order = interactor.getOrderRefundByRowID(orderRefundRowID)
            order?.let {
                interactor.calculateRefundedSum(it)
            }
            return@withContext order
        }
    }

    /**
     * Обновить статус заказа в БД
     *
     * @param docStatus
     * @return Обновлен успешно или нет
     */
    fun updateDocStatus(docStatus: DocStatus): Boolean {
        // Needs orderRefund to be loaded. The in-memory status keeps the new value only if the database
        // write succeeds; otherwise nothing changes and false is returned.
        val oldDocStatus = orderRefund!!.docStatus
        orderRefund!!.docStatus = docStatus
        val result = interactor.updateDocStatus(orderRefund!!)
        if (result) {
            /** Если БД демо - не отслеживаем изменения */
            if (!Settings.USE_DEMO_DB)
                // The sync record is queued only after the database update succeeds, so a failed
                // write queues nothing.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_REFUND_DOC_STATUS,
                    orderRefund!!.innerID
                )

            orderRefund!!.docStatus = docStatus
            return true
        } else {
            // Reverts the in-memory status so the object still matches the database after a failed
            // write.
            orderRefund!!.docStatus = oldDocStatus
            return false
        }
    }

    /**
     * Обновить статус оплаты заказа в БД
     *
     * @param payStatus
     * @return Обновлен успешно или нет
     */
    fun updatePayStatus(payStatus: PayStatus): Boolean {
        // Same rule as updateDocStatus: orderRefund must be loaded, and the field keeps the new value only on
        // success.
        val oldPayStatus = orderRefund!!.payStatus
        orderRefund!!.payStatus = payStatus
        var result = interactor.updatePayStatus(orderRefund!!)
        if (result) {
            /** Если БД демо - не отслеживаем изменения */
            if (!Settings.USE_DEMO_DB)
                // Same sync-stack record as in updateDocStatus, but tagged with the pay-status
                // field.
                interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_PAY_STATUS, orderRefund!!.innerID)

            orderRefund!!.payStatus = payStatus
            return true
        } else {
            orderRefund!!.payStatus = oldPayStatus
            return false
        }
    }

    /**
     * Установить идентификатор записи возврата
     *
     * @param orderRowID
     */
    fun setOrderRefundServerID(orderRowID: Int) {
        // Changes only the stored row ID and does not reload the refund.
        orderRefundRowID = orderRowID
    }

    fun closeByInvalidGUID() {
        val returnIntent = Intent()
        returnIntent.putExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, true)
        // The caller receives RESULT_CANCELED together with the invalid-GUID flag, which tells it
        // why the screen closed.
        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }


}

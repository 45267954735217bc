/*
 * Shows and edits one seller order inside a single hosted detail fragment. On first creation the
 * order, its pay and doc status lists and, in SHOW_UNLOADED mode, the refund quantity are loaded
 * off the main thread; after recreation they come back from the saved bundle. Buyer card scans and
 * doc or pay status changes are written through the interactor and queued in the sync stack unless
 * the demo database is in use. Results from article choice screens are passed to the current
 * fragment when it implements OnDocDataChanged. All coroutines share one Main-based scope that
 * onDestroy cancels.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseDocActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.forms.seller.detail.FragmentOrderDetails
import com.galnodex.datamobile.trade.interactors.seller.ActivitySellerOrderInteractor

import java.math.BigDecimal
import java.math.RoundingMode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.TransAPIFactory

class ActivitySellerOrder : DMBaseDocActivity(), CoroutineScope {

    /**
     * Set to true on the IO thread inside onBuyerCardScannedCoroutine when the barcode is empty,
     * then read on Main to choose between the "applied" and "deleted" messages.
     */
    private var isRemove = false

    /**
     * Null until getOrderInfo has finished, or until the order is restored from the saved bundle.
     */
    override fun getDoc(): BaseDocument? = order

    var order: Order? = null
    /**
     * Holds the last result of interactor.checkSellerDevice; ERROR_NOT_VALID_DELETE_ALL makes
     * onBuyerCardScanned close the activity through closeByInvalidGUID.
     */
    var currentState: DMEnums.GUIDState? = null
    private val interactor = ActivitySellerOrderInteractor()

    private var isCoroutineCanceled: Boolean = false
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the others; onDestroy
     * cancels the whole context.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.seller_activity_order)

        // These keys must match those written in onSaveInstanceState, including their letter case
        // ("ListDocStatuses" and "listPayStatuses").
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("CurrentOrder")
            orderDetails = savedInstanceState.getParcelableArrayList("mOrderItems")
            listPayStatuses = savedInstanceState.getParcelableArrayList("listPayStatuses")
            listDocStatuses = savedInstanceState.getParcelableArrayList("ListDocStatuses")
        }
        if (intent != null) {
            // The row id falls back to -1 when the extra is missing; the mode cast expects the
            // extra that open always puts.
            orderInnerID = intent.getIntExtra(Core.INTENT_ORDER_ROW_ID, -1)
            mode =
                intent.getSerializableExtra(Core.INTENT_ORDER_MODE) as DMEnums.SellerOrderViewMode
        }

        setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById<View>(R.id.tbSellerOrder) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flSellerOrder) as FrameLayout)

        // The load runs only when no order was restored: getOrderInfo runs on Default, and setData
        // then runs back on Main to attach the fragment.
        if (order == null) {
            launch {
                if (isCoroutineCanceled) {
                    return@launch
                }
                order = withContext(Dispatchers.Default) {
                    getOrderInfo()
                }
                setData()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            putParcelable("CurrentOrder", order)
            putParcelableArrayList("mOrderItems", orderDetails)
            putParcelableArrayList("ListDocStatuses", listDocStatuses)
            putParcelableArrayList("listPayStatuses", listPayStatuses)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Each branch forwards the chosen article only when the current fragment implements
     * OnDocDataChanged; every request code is then also passed to onPaymentResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            Core.ACTIVITY_FOR_RESULT_CHOICE_ART_CHAR -> {
                if (resultCode == Activity.RESULT_OK && getCurrentFragment() is OnDocDataChanged) {
                    // A missing count extra gives 0.0; the position is added only when both the
                    // intent and the ArtChar are present.
                    val artChar = data?.getParcelableExtra<ArtChar>(
                        Core.INTENT_ART_CHAR_OBJECT
                    )
                    if (data != null && artChar != null) {
                        (getCurrentFragment() as OnDocDataChanged)
                            .onSelectedToAddOrderPosition(
                                artChar,
                                data.getDoubleExtra(Core.INTENT_COUNT_ART_CHAR, 0.0),
                                null
                            )
                    }
                }
            }

            Core.ACTIVITY_FOR_RESULT_CHOICE_COMPLEX_ART_CHAR -> {
                if (resultCode == Activity.RESULT_OK && getCurrentFragment() is OnDocDataChanged) {
                    (getCurrentFragment() as OnDocDataChanged).onSelectedToAddOrderComplexPosition(
                        data!!.getIntExtra(Core.BUNDLE_ORDER_DETAIL_ID, 0),
                        data.getIntExtra(Core.INTENT_COMPLEX_ART_CHAR_SERVER_ID, 0),
                        data.getIntExtra(Core.INTENT_PARENT_COMPLEX_ART_CHAR_SERVER_ID, 0),
                        data.getDoubleExtra(Core.INTENT_COUNT_ART_CHAR, 0.0)
                    )
                }
            }

            Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE -> {

            }
        }

        onPaymentResult(requestCode, resultCode, data, "ActivitySellerOrder")
    }

    /**
     * The flag makes coroutines that are already queued return at once, and cancel stops the ones
     * still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    /**
     * The getCurrentFragment check keeps a second FragmentOrderDetails from being added; with a
     * null order nothing is shown.
     */
    fun setData() {
        if (order != null && getCurrentFragment() == null) {
            setCurrentFragment(FragmentOrderDetails())
            setFragment(getCurrentFragment(), null, TAG_FRAGMENT, false)
        }
    }

    /**
     * Created with this activity as its context when the instance is constructed.
     */
    var api: ITransAPI? = TransAPIFactory.createTransAPI(this)

    /**
     * Empty or null barcode removes the order's buyer card; any other value looks up and applies a
     * card. The search runs on IO, and the message and fragment update run back on Main.
     */
    fun onBuyerCardScanned(barcode: String?) {

        launch {
            if (isCoroutineCanceled) {
                return@launch
            }

            // Each scan starts as "apply"; an empty barcode switches it to "remove"
            isRemove = false
            var result = onBuyerCardScannedCoroutine(barcode)
            if (currentState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                closeByInvalidGUID()
                return@launch
            }

            if (!isRemove) {
                if (result) {
                    Utils.showSnackbar(
                        Utils.getResourcesString(R.string.res_buyer_card_was_applied)
                    )
                } else {
                    Utils.showSnackbar(
                        String.format(
                            Utils.getResourcesString(R.string.res_buyer_card_not_found),
                            barcode
                        )
                    )
                    result = false
                }
            } else {
                if (result) {
                    Utils.showSnackbar(
                        Utils.getResourcesString(
                            R.string.res_buyer_card_was_deleted
                        )
                    )
                } else {
                    result = false
                }
            }
            // The fragment is told only on success, and gets order.buyerCard, which is null after
            // a removal.
            if (result && getCurrentFragment() is OnDocDataChanged) {
                (getCurrentFragment() as OnDocDataChanged).onBuyerCardChanged(
                    order?.buyerCard
                )
            }
        }
    }

    /**
     * The discount is applied exactly when the order has a buyer card; this throws if the order is
     * not loaded yet.
     */
    fun calculateTotalSumOfOrder(): Double {
        return calculateTotalSumOfOrder(order!!.buyerCard != null)
    }

    /**
     * Lines with qty of 0 or less are skipped, and each line is rounded HALF_UP to 2 decimals
     * before it is added. Example: for price 100 and qty 2, if Utils.getSumOfSale(100.0, sale)
     * returns 10.0, the line adds (100 − 10) × 2 = 180.00. A null orderDetails gives 0.0.
     */
    private fun calculateTotalSumOfOrder(withSale: Boolean): Double {
        val sale: Double = if (withSale and (order!!.buyerCard != null)) {
            order!!.buyerCard!!.percent
        } else {
            0.0
        }

        if (orderDetails == null) {
            return 0.0
        }
        var sum = BigDecimal.ZERO
        orderDetails?.let { details ->
            for (orderDetail in details.filter { it.qty > 0 }) {
                val currentPrice = if (sale > 0) Utils.getSumOfSale(orderDetail.price, sale) else 0.0
                sum = sum.add(
                    BigDecimal.valueOf(orderDetail.price)
                        .subtract(BigDecimal.valueOf(currentPrice))
                        .multiply(BigDecimal.valueOf(orderDetail.qty))
                        .setScale(2, RoundingMode.HALF_UP)
                )
            }
        }
        return sum.toDouble()
    }

    private fun showWaiting(title: String?, msg: String?, cancel: String?, dlgTag: String?) {
        this.showWaitProgressDialog(
            DMWaitDialog.newInstanceSpinner(title, msg, cancel),
            dlgTag
        )
    }

    /**
     * The spinner is shown on the calling Main thread before switching to IO. It returns false in
     * demo mode, when the device check is not OK, when the card is not found, or when any
     * exception is caught and reported.
     */
    private suspend fun onBuyerCardScannedCoroutine(barcode: String?): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_search_buyer_card),
            Utils.getResourcesString(R.string.res_cancel), "SEARCH_BUYER_CARD_DIALOG"
        )
        return withContext(Dispatchers.IO) {
            var res = false
            try {
                if (Settings.USE_DEMO_DB) {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_is_demo))
                } else {

                    // The device check gates both removal and lookup, and its state is kept for
                    // the caller's ERROR_NOT_VALID_DELETE_ALL check.
                    currentState = interactor.checkSellerDevice()

                    if (currentState == DMEnums.GUIDState.OK) {
                        if (Utils.nullOrEmpty(barcode)) {
                            isRemove = true
                            // On removal the card is cleared in memory first, then persisted
                            // through removeBuyerCard, and the sync stack entry comes after that.
                            order!!.buyerCard = null
                            interactor.removeBuyerCard(order!!)
                            if (!Settings.USE_DEMO_DB) {
                                interactor.insertSyncStack(
                                    SQLiteDB.TABLE_Orders,
                                    DMEnums.SyncStackOperations.UPDATE,
                                    SyncStack.FIELD_ORDER_BUYER_CARD,
                                    order!!.innerID
                                )
                            }
                            res = true
                        } else {
                            if (barcode != null) {
                                val buyerCard =
                                    interactor.getBuyerCard(
                                        barcode
                                    )
                                // When a card is found the sync stack entry is queued before the
                                // card is set and saved through updateBuyerCard; an unknown
                                // barcode leaves the order unchanged.
                                if (buyerCard != null) {
                                    if (!Settings.USE_DEMO_DB) {
                                        interactor.insertSyncStack(
                                            SQLiteDB.TABLE_Orders,
                                            DMEnums.SyncStackOperations.UPDATE,
                                            SyncStack.FIELD_ORDER_BUYER_CARD,
                                            order!!.innerID
                                        )
                                    }
                                    order!!.buyerCard = buyerCard
                                    interactor.updateBuyerCard(order!!)
                                    res = true
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
            }
            res
        }
    }

    /**
     * The caller of open receives RESULT_CANCELED with INTENT_CLOSED_BY_INVALID_GUID set to true,
     * so it can tell this exit apart from a normal back press.
     */
    private fun closeByInvalidGUID() {
        val intent = Intent()
        intent.putExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, true)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Set from the intent in onCreate; getOrderInfo reads it to decide whether the refund quantity
     * is loaded.
     */
    lateinit var mode: DMEnums.SellerOrderViewMode
    /**
     * Row id passed to interactor.getOrderByRowId and getQtyForDoc; it stays -1 when the intent
     * lacks the extra.
     */
    var orderInnerID: Int = 0
    var orderDetails: ArrayList<OrderDetail>? = ArrayList()
    var isReadOnly: Boolean = false
    /**
     * Filled only in SHOW_UNLOADED mode and otherwise stays 0.
     */
    var qtyArtsForRefund: Int = 0
    var listPayStatuses: ArrayList<PayStatus>? = ArrayList()
    var listDocStatuses: ArrayList<DocStatus>? = ArrayList()

    /**
     * Called from the onCreate coroutine on Default. The status lists are assigned before the
     * order is read, so after an exception they may already hold new data while null is returned.
     * The received sum is calculated only for a found order.
     */
    suspend fun getOrderInfo(): Order? {
        try {
            listPayStatuses = interactor.getPayStatusList()
            listDocStatuses = interactor.getDocStatusList()

            val order = interactor.getOrderByRowId(orderInnerID)

            if (order != null) {
                interactor.calculateOrderReceivedSum(order)
            }

            if (mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED) {
                qtyArtsForRefund = interactor.getQtyForDoc(
                    DMEnums.DocRefundMode.SELLER,
                    orderInnerID
                )
            }

            return withContext(Dispatchers.IO) {
                return@withContext order
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }
        return withContext(Dispatchers.IO) {
            return@withContext null
        }
    }


    /**
     * Throws if the order has not been loaded or restored yet.
     */
    val orderServerID: Int
        get() = order!!.serverID

    /**
     * The new status is set on the in-memory order before it is persisted, and the sync entry
     * marks only the doc status field. Any exception gives false.
     */
    fun updateDocStatus(docStatus: DocStatus?): Boolean {
        return try {
            order!!.docStatus = docStatus
            interactor.updateOrderDocStatus(order!!)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_DOC_STATUS,
                    order!!.innerID
                )
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Same order of steps as updateDocStatus, but for the pay status field; it returns false on
     * any exception.
     */
    fun updatePayStatus(payStatus: PayStatus?): Boolean {
        return try {
            order!!.payStatus = payStatus
            interactor.updateOrderPayStatus(order!!)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_PAY_STATUS,
                    order!!.innerID
                )
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    companion object {

        /**
         * Starts the activity for result with ACTIVITY_FOR_RESULT_OPEN_ORDER, so the caller
         * receives the closeByInvalidGUID result under that request code.
         */
        fun open(
            mActivity: DMBaseFragmentActivity,
            innerID: Int,
            mMode: DMEnums.SellerOrderViewMode
        ) {
            val openIntent = Intent(mActivity, ActivitySellerOrder::class.java)
            openIntent.putExtra(Core.INTENT_ORDER_ROW_ID, innerID)
            openIntent.putExtra(Core.INTENT_ORDER_MODE, mMode)
            mActivity.startActivityForResult(
                openIntent,
                Core.ACTIVITY_FOR_RESULT_OPEN_ORDER
            )
        }
    }
}

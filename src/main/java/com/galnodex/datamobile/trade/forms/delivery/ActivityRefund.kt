/*
 * Shows one refund tied to a delivery and writes changes to its status and payment status.
 * onCreate reads the delivery server id, the refund row id and the view mode from the intent. If
 * saved state holds no refund, it loads or builds one on an IO thread, then attaches the details
 * fragment on the main thread. Status changes are written through the interactor and, outside the
 * demo database, also queued in the sync stack with the refund's innerID. The activity is its own
 * coroutine scope, and that scope is cancelled in onDestroy.
 */
package com.galnodex.datamobile.trade.forms.delivery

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
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentDeliveryRefundDetails
import com.galnodex.datamobile.trade.interactors.common.ActivityRefundInteractor
import java.math.BigDecimal
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.inpas.opensdk.ITransAPI
import ru.inpas.opensdk.TransAPIFactory

/**
 * The public fields below hold the document state for this screen, so other code that has this
 * activity can read or change them.
 */
class ActivityRefund : DMBaseDocActivity(), CoroutineScope {

    private var isCoroutineCanceled = false
    /**
     * Main is the dispatcher, so launch blocks run on the UI thread. SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    lateinit var tvDeliveryRefundCancelHint: TextView
    /**
     * Set only from the intent in onCreate. getDeliveryRefundInfo reads it, so it must be assigned
     * before loading starts.
     */
    lateinit var mode: DMEnums.DeliveryRefundViewMode

    override fun getDoc(): BaseDocument? {
        return deliveryRefund
    }

    private val interactor = ActivityRefundInteractor()
    var deliveryRefund: DeliveryRefund? = null             // Возврат на доставку
    /**
     * Starts as -1 when the intent has no extra. Loading may fill it from the refund when it is
     * still 0 or less.
     */
    var deliveryServerId: Int = 0
        private set
    var deliveryRefundRowId: Int = 0
        private set
    val refundDetailList = ArrayList<DeliveryRefundDetail>()
    /**
     * Nullable because a restored bundle can return null for a list.
     */
    var docScanMarkedItems: ArrayList<DocScanMarkedItem>? = ArrayList()
    val refundDetailBarcodesList = ArrayList<DeliveryRefundDetailsBarcode>()
    var refundTempPhotoDirectory = ""
    var listPayStatuses: ArrayList<PayStatus>? = ArrayList()
    internal var mListDocStatuses: ArrayList<DocStatus>? = ArrayList()

    /**
     * Saved and restored across recreation, and the only list that
     * calculateTotalSumOfDeliveryRefund adds up.
     */
    var deliveryRefundDetails: ArrayList<DeliveryRefundDetail>? = ArrayList()       //Строки	Тов.

    /**
     * An unsaved refund (innerID 0) gets a folder name of "temp_" plus 25 random characters. The
     * name is made once and reused for the life of this instance. A saved refund uses its innerID
     * as the folder name.
     */
    val imageFolder: String
        get() {
            if (deliveryRefund?.innerID == 0) {
                if (refundTempPhotoDirectory == "")
                    refundTempPhotoDirectory = "temp_" + Utils.getRandomString(25)
                return refundTempPhotoDirectory
            } else
                return deliveryRefund?.innerID.toString()
        }

    /**
     * Created when the instance is constructed, before onCreate runs.
     */
    var api: ITransAPI? = TransAPIFactory.createTransAPI(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delivery_activity_refund)

        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            deliveryRefund = savedInstanceState.getParcelable("mDeliveryRefund")
            deliveryRefundDetails =
                savedInstanceState.getParcelableArrayList("mDeliveryRefundItems")
            listPayStatuses = savedInstanceState.getParcelableArrayList("listPayStatuses")
            mListDocStatuses = savedInstanceState.getParcelableArrayList("ListDocStatuses")
        }

        if (intent != null) {
            deliveryServerId = intent.getIntExtra(Core.INTENT_DELIVERY_SERVER_ID, -1)
            deliveryRefundRowId = intent.getIntExtra(Core.INTENT_DELIVERY_REFUND_ROW_ID, -1)
            // The cast needs the mode extra to be present. Both open functions always put one.
            mode = intent.getSerializableExtra(Core.INTENT_DELIVERY_REFUND_MODE) as DMEnums.DeliveryRefundViewMode
        }

        setToolbarNavigationOnClickListener { finish() }
        setToolbar(findViewById<View>(R.id.tbDeliveryRefund) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flDeliveryRefund) as FrameLayout)

        tvDeliveryRefundCancelHint = findViewById<View>(R.id.tvDeliveryRefundCancelHint) as TextView

        // After a restore the refund is already set, so neither loading nor setData runs here.
        if (deliveryRefund == null) {
            // The coroutine starts on Main. getDeliveryRefundInfo switches to IO, and setData then
            // runs back on the UI thread.
            launch {
                deliveryRefund = getDeliveryRefundInfo()
                setData()
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Payment results are handled by the base class, which gets this activity's name as a tag.
        onPaymentResult(requestCode, resultCode, data, "ActivityRefund")
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancelling the scope stops a load that is still running, so setData is not called after
        // the activity is destroyed.
        coroutineContext.cancel()
    }

    fun setData() {
        // Does nothing when loading returned null. When a fragment already exists, it is not
        // replaced.
        if (deliveryRefund != null) {
            //Заполняем поля
            if (currentFragment == null) {
                currentFragment = FragmentDeliveryRefundDetails()
                setFragment(currentFragment, null, TAG_FRAGMENT, false)
            }
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("mDeliveryRefund", deliveryRefund)
        outState.putParcelableArrayList("mDeliveryRefundItems", deliveryRefundDetails)
        outState.putParcelableArrayList("ListDocStatuses", mListDocStatuses)
        outState.putParcelableArrayList("listPayStatuses", listPayStatuses)
        super.onSaveInstanceState(outState)
    }

    /**
     * Полная сумма	по документу
     * @return double value
     */
    fun calculateTotalSumOfDeliveryRefund(): Double {
        // BigDecimal keeps the sum exact until the final conversion. Example: rows (qty 2,
        // 100.50), (qty 0, 30) and (qty 1, 19.25) give 119.75, because the zero-quantity row is
        // skipped. A null list gives 0.0.
        var totalSum = BigDecimal.ZERO
        val details = deliveryRefundDetails
        if (details != null)
            for (detail in details
                .filter { it.qty > 0 }) {
                totalSum = totalSum.add(detail.sumWithDiscount)
            }
        return totalSum.toDouble()
    }

    /**
     * Метод получает информцию о возврате доставки для текущей доставки
     * @return DeliveryRefund или null
     */
    suspend fun getDeliveryRefundInfo(): DeliveryRefund? {
        return withContext(Dispatchers.IO) {
            var result: DeliveryRefund? = null
            try {
                val delivery = interactor.getDeliveryByServerID(deliveryServerId)
                // When a delivery is found and the mode is not TO_TAKEN, the refund is looked up
                // by delivery server id. Otherwise it is looked up by refund row id.
                if (delivery != null && mode != DMEnums.DeliveryRefundViewMode.TO_TAKEN)
                    result = interactor.getDeliveryRefundByDeliveryServerId(deliveryServerId)
                else
                    result = interactor.getRefundByRowId(deliveryRefundRowId)

                if (result != null) {
                    // Fills in whichever id the activity was opened without. Example: opened with
                    // server id 57 and row id 0, a loaded refund with innerID 12 sets
                    // deliveryRefundRowId to 12.
                    if (result.innerID > 0 && deliveryRefundRowId <= 0)
                        deliveryRefundRowId = result.innerID

                    if (result.deliveryServerID > 0 && deliveryServerId <= 0)
                        deliveryServerId = result.deliveryServerID

                    //---Расчитываем суммы возврата
                    interactor.calculateRefundSum(result)

                    // The server-update notice applies only to taken refunds. The flag is cleared
                    // and saved, so the toast appears once per update.
                    if (result.isTaken) {
                        //---Проверка и оповещение о обновлении состава на сервере
                        if (result.isDetailsUpdated) {
                            //Оповещение о том что возварт на доставку был обновлен на сервере
                            Utils.showToastAsync(Utils.getResourcesString(R.string.doc_details_was_update_on_server))

                            //исправляем признак IsDetailsUpdated
                            result.isDetailsUpdated = false
                            interactor.updateRefundIsDetailsUpdated(result)
                        }
                    }
                } else {
                    //Если null то возврата для доставки еще небыло.
                    //Формируем новый на основании доставки
                    result = DeliveryRefund()
                    // No stored refund exists, so a new one is built from the delivery. If the
                    // delivery is null, the server id becomes 0 and the copied fields stay null.
                    // The new refund is marked as taken.
                    result.deliveryServerID = delivery?.serverID ?: 0
                    result.delivery = delivery
                    result.date = Utils.getCurrentDateTime()
                    result.user = Core.currentUser
                    result.typePay = delivery?.typePay
                    result.clientName = delivery?.clientName
                    result.phoneToNotification = delivery?.phoneToNotification
                    result.dateFrom = delivery?.dateFrom
                    result.dateTo = delivery?.dateTo
                    result.address = delivery?.address
                    result.email = delivery?.email
                    result.manager = delivery?.manager
                    result.fiscalTagsJson = delivery?.fiscalTagsJson
                    result.inn = delivery?.inn
                    result.isTaken = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                result = null
            }
            result
        }
    }

    /**
     * Метод меняет статус документа на новый
     * @param mDocStatus новый статус документа
     * @return успешность процедуры
     */
    fun updateDocStatus(mDocStatus: DocStatus): Boolean {
        try {
            // Needs a loaded refund. A null refund throws inside the try, which produces the error
            // and false.
            deliveryRefund!!.docStatus = mDocStatus
            interactor.updateDocStatus(deliveryRefund!!)

            // Заносим изменения в стек синхронизации
            if (!Settings.USE_DEMO_DB)
                // Records which field changed and the refund's innerID, so sync can send the new
                // status.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_REFUND_DOC_STATUS,
                    deliveryRefund!!.innerID
                )
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
            return false
        }
        return true
    }

    /**
     * Метод изменяет статус оплаты документа на новый
     * @param mPayStatus новый статус оплаты документа
     * @return успешность процедуры
     */
    fun updatePayStatus(mPayStatus: PayStatus): Boolean {
        try {
            // The same pattern as updateDocStatus, but the sync entry is for the payment-status
            // field.
            deliveryRefund!!.payStatus = mPayStatus
            interactor.updatePayStatus(deliveryRefund!!)

            if (!Settings.USE_DEMO_DB)
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_REFUND_PAY_STATUS,
                    deliveryRefund!!.innerID
                )
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
            return false
        }
        return true
    }

    /**
     * Метод закрывает активность с признаком недействительного GUID
     */
    fun closeByInvalidGUID() {
        val intent = Intent()
        intent.putExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, true)
        // The extra lets the caller tell this closing apart from an ordinary cancel.
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    companion object {
        fun open(
            activity: DMBaseFragmentActivity,
            deliveryServerId: Int = 0,
            innerID: Int,
            viewMode: DMEnums.DeliveryRefundViewMode
        ) {
            val intent = Intent(activity, ActivityRefund::class.java)
            intent.putExtra(Core.INTENT_DELIVERY_SERVER_ID, deliveryServerId)
            intent.putExtra(Core.INTENT_DELIVERY_REFUND_ROW_ID, innerID)
            intent.putExtra(Core.INTENT_DELIVERY_REFUND_MODE, viewMode)
            // The result returns to the caller's onActivityResult under this request code.
            activity.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY_REFUND
            )
        }

        // The form FragmentRefundsListCurrent calls: refund row id, no delivery server id
        @JvmName("openByRefundInnerId")
        fun open(activity: DMBaseFragmentActivity, refundInnerId: Int, viewMode: DMEnums.DeliveryRefundViewMode) =
            open(activity, 0, refundInnerId, viewMode)
    }
}

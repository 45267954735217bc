/*
 * Drives the delivery checkout wizard: it picks which step fragment follows the current one from
 * the delivery's pay type, the sum to pay and the sum already received. The sum to pay is read
 * from the activity's delivery in onViewCreated, so step decisions depend on that having run
 * first. getNextFragment relies on isShowPayments and isShowPrinting, which both skip payment and
 * printing when the delivery carries the configured "without pay" status. savePayInfo writes the
 * delivery's collected payments to the database and the sync queue, recalculates the received sum,
 * then removes those payments from the shared list.
 */
package com.galnodex.datamobile.trade.forms.delivery.checkout

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.BaseCheckoutFragment
import com.galnodex.datamobile.trade.forms.common.BaseDocFragment
import com.galnodex.datamobile.trade.forms.common.CheckoutFragment
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.admin.AdminDeliverySettingsInteractor
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryCheckoutInteractor

class DeliveryFragmentOrderCheckout : CheckoutFragment<ActivityDeliveryOrder, Delivery>() {
    /**
     * Copied from the delivery in onViewCreated and compared with receivedSum; it stays 0.0 until
     * then, so any step decision made earlier treats the order as having nothing to pay.
     */
    private var sumToPay = 0.0
    /**
     * Reused by savePayInfo for every database write about payments and the delivery.
     */
    private val interactor = DeliveryCheckoutInteractor()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return onCreateView(inflater, container, R.layout.delivery_fragment_checkout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack).setOnClickListener {
            previousPressed()
        }
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).setOnClickListener {
            nextPressed()
        }

        // The activity is expected to hold a delivery here; the !! throws if it does not.
        val delivery = deliveryActivity.getDelivery()!!
        sumToPay = delivery.sumToPay
    }

    /**
     * Example for MIX with sumToPay 1000: INFO leads to the choice step; after a card payment of
     * 400 the received sum 400 is below 1000, so the choice step comes again; once 1000 is
     * reached, printing or success follows.
     */
    override fun getNextFragment(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery>? {
        val payType = doc!!.typePay
        val currFragmentType = currentFragment?.getViewType()
        val showPayments = isShowPayments()

        return when (currFragmentType) {
            DMEnums.CheckoutViewType.INFO -> {
                // Payment steps are skipped when nothing is owed or payments are hidden, going
                // straight to printing or success.
                if (showPayments && sumToPay > 0.0) {
                    when (payType) {
                        DMEnums.TypePay.CARD -> getPaymentCardFrag()
                        DMEnums.TypePay.CASH -> getPaymentCashFrag()
                        DMEnums.TypePay.MIX, DMEnums.TypePay.PREPAY,
                        DMEnums.TypePay.POSTPAY, DMEnums.TypePay.OTHER_FORM -> getPaymentChoiceFrag()
                        else -> null
                    }
                } else {
                    if (isShowPrinting()) getPrintingFrag() else getSuccessFrag()
                }
            }
            DMEnums.CheckoutViewType.CARD, DMEnums.CheckoutViewType.CASH -> {
                // Смешанные виды оплат: пока сумма не оплачена полностью, возвращаемся к выбору оплаты
                if (showPayments && (payType == DMEnums.TypePay.MIX || payType == DMEnums.TypePay.PREPAY
                            || payType == DMEnums.TypePay.POSTPAY || payType == DMEnums.TypePay.OTHER_FORM)
                ) {
                    val delivery = deliveryActivity.getDelivery()!!
                    if (delivery.receivedSum < sumToPay) {
                        return getPaymentChoiceFrag()
                    }
                }
                // Single-type payments repeat the same step while showPayments is still true,
                // which here means the sum is not yet fully paid.
                if (showPayments && currFragmentType == DMEnums.CheckoutViewType.CARD && payType == DMEnums.TypePay.CARD) {
                    return getPaymentCardFrag()
                }
                if (showPayments && currFragmentType == DMEnums.CheckoutViewType.CASH && payType == DMEnums.TypePay.CASH) {
                    return getPaymentCashFrag()
                }
                // Printing also requires a positive sum, so a zero-sum order goes straight to
                // success.
                if (isShowPrinting() && sumToPay > 0.0) getPrintingFrag() else getSuccessFrag()
            }
            DMEnums.CheckoutViewType.CHOICE -> {
                // Only PREPAY and POSTPAY lead from the choice step to printing; every other pay
                // type finishes.
                if (payType != DMEnums.TypePay.PREPAY && payType != DMEnums.TypePay.POSTPAY) getSuccessFrag()
                else getPrintingFrag()
            }
            else -> getSuccessFrag()
        }
    }

    override fun isAllSumPaid(): Boolean {
        val delivery = deliveryActivity.getDelivery()!!
        // Equal sums count as paid, e.g. received 1000 against 1000 returns true.
        return delivery.receivedSum >= sumToPay
    }

    private fun isShowPayments(): Boolean {
        // Статус "Без оплаты" не учитывается, если список статусов оплат пуст
        val hasWithoutPayStatus = Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID != 0
        // The "without pay" check is active only when the setting is non-zero and the admin pay
        // status list has entries; otherwise withoutPayStatusId becomes 0 and the check is
        // skipped.
        val isPayStatusListEmpty = AdminDeliverySettingsInteractor().getPayStatusList().isEmpty()
        val withoutPayStatusId =
            if (hasWithoutPayStatus && isPayStatusListEmpty) 0 else Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
        if (withoutPayStatusId != 0) {
            val delivery = deliveryActivity.getDelivery()!!
            // When the check is active the delivery must have a pay status; the !! throws if it is
            // null.
            val payStatus = delivery.payStatus!!
            if (payStatus.serverID == Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID) {
                return false
            }
        }
        // With the check passed, payments show only while some of the sum is still unpaid.
        return !isAllSumPaid()
    }

    /**
     * Uses the same gate as isShowPayments but ignores how much has been paid, so printing shows
     * unless the delivery has the "without pay" status.
     */
    private fun isShowPrinting(): Boolean {
        // Статус "Без оплаты" не учитывается, если список статусов оплат пуст
        val hasWithoutPayStatus = Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID != 0
        val isPayStatusListEmpty = AdminDeliverySettingsInteractor().getPayStatusList().isEmpty()
        val withoutPayStatusId =
            if (hasWithoutPayStatus && isPayStatusListEmpty) 0 else Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID
        if (withoutPayStatusId != 0) {
            val delivery = deliveryActivity.getDelivery()!!
            val payStatus = delivery.payStatus!!
            if (payStatus.serverID == Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID) {
                return false
            }
        }
        return true
    }

    fun savePayInfo() {
        // Only DeliveryPayment entries whose docID equals this delivery's serverID are saved;
        // payments for other documents stay in the list.
        FiscalPrintService.getReceivedPayments().forEach {
            if (it is DeliveryPayment) {
                val delivery = deliveryActivity.getDelivery()
                if ((delivery != null) && (it.docID == delivery.serverID)) {
                    // Сохраняем информацию об оплате
                    interactor.deliveryPaymentInsertInDB(it)
                    // The sync entry takes the table's last autoincrement ID, so it has to follow
                    // the insert just above it to point at that new row.
                    if (!Settings.USE_DEMO_DB) {
                        // Добавляем в очередь
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_DeliveryPayments,
                            DMEnums.SyncStackOperations.INSERT, "",
                            SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryPayments)
                        )
                    }
                }
            }
        }

        // Runs after every payment is inserted, so the recalculated received sum includes the
        // payments just saved.
        interactor.setDeliveryStartedAtIfNeeded(deliveryActivity.getDelivery()!!)
        interactor.calculateReceivedSum(deliveryActivity.getDelivery()!!)

        // Убираем сохранённые платежи этой доставки
        FiscalPrintService.getReceivedPayments().removeAll {
            if (it is DeliveryPayment) {
                val delivery = deliveryActivity.getDelivery()
                delivery != null && it.docID == delivery.serverID
            } else {
                false
            }
        }
    }

    /** Необходимо переопределить для специфики доставки */
    override fun checkNavigationButtons() {
        //Назад/Отмена
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack).text = getString(
            if (currentFragment?.getViewType() == DMEnums.CheckoutViewType.INFO) R.string.res_cancel
            else R.string.res_back
        )
        //Далее/Завершить заказ
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).text = getString(
            if (currentFragment?.getViewType() == DMEnums.CheckoutViewType.SUCCESS) R.string.res_finish
            else R.string.res_next
        )
    }

    override fun enableNextButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).isEnabled = isEnabled
    }

    override fun enablePreviousButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutBack).isEnabled = isEnabled
        // The button is updated here first, and the base class is then also told about the change.
        super.enablePreviousButton(isEnabled)
    }

    override fun setNextButtonText(text: String?) {
        requireView().findViewById<Button>(R.id.btnDeliveryCheckoutNext).text = text
    }

    override fun replaceTransaction(
        transaction: FragmentTransaction,
        fragment: BaseDocFragment<ActivityDeliveryOrder, Delivery>?,
        tag: String
    ) {
        // Step fragments are placed in the flDeliveryCheckout frame, replacing whichever step is
        // showing.
        transaction.replace(
            requireView().findViewById<FrameLayout>(R.id.flDeliveryCheckout).id,
            fragment, tag
        )
    }

    override fun getInfoFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        // Each factory passes the constructor of the matching delivery step to the base class
        // builder, so the base class can create the step for this screen.
        return super.getInfoFrag(::DeliveryFragmentOrderCheckoutInfo)
    }

    override fun getPaymentChoiceFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        return super.getPaymentChoiceFrag(::DeliveryFragmentOrderCheckoutPaymentChoice)
    }

    override fun getPaymentCashFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        return super.getPaymentCashFrag(::DeliveryFragmentOrderCheckoutPaymentCash)
    }

    override fun getPaymentCardFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        return super.getPaymentCardFrag(::DeliveryFragmentOrderCheckoutPaymentCard)
    }

    override fun getPrintingFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        return super.getPrintingFrag(::DeliveryFragmentOrderCheckoutPrinting)
    }

    override fun getSuccessFrag(): BaseCheckoutFragment<ActivityDeliveryOrder, Delivery> {
        return super.getSuccessFrag(::DeliveryFragmentOrderCheckoutSuccess)
    }
}

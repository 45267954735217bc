package com.galnodex.datamobile.trade.forms.seller.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {

    private lateinit var rvSellerOrderItems: RecyclerView


    private var docFilterValue = ""


    private var isCoroutineCanceled: Boolean = false

    private lateinit var btnSellerOrderItemsCheckout: Button
    internal lateinit var btnSellerPrintChequeCopy: Button

    private lateinit var dmsbvOrderTypePay: DMSubtitleView
    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderStatusDoc: DMSubtitleView
    private lateinit var dmsbvOrderPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderStatusPay: DMSubtitleView
    private lateinit var dmsbvOrderPartner: DMSubtitleView
    private lateinit var dmsbvOrderComment: DMSubtitleView
    private lateinit var dmsbvOrderAddress: DMSubtitleView
    private lateinit var dmsbvOrderEmail: DMSubtitleView
    private lateinit var dmsbvOrderBuyerCard: DMSubtitleView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The filter is taken from every OK result before the request code is checked. Any
            // non-OK result resets it to empty.
            docFilterValue = getFilterFromResult(data)
            when (requestCode) {
                Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER -> {
                    val mPartner = data?.getParcelableExtra<Partner>(Core.INTENT_PARTNER_OBJECT)

                    // The coroutine returns without saving when isCoroutineCanceled is set at the
                    // moment it starts.
                    launch {
                        if (isCoroutineCanceled)
                            return@launch

                        // The database write runs on the IO dispatcher. The result is then handled
                        // back in this scope's context, where the views are touched.
                        val result = withContext(Dispatchers.IO) {
                            savePartnerToDb(mPartner)
                        }

                        if (result) {
                            // Shows the partner now held by the order rather than mPartner, and
                            // only when the save returned true. Throws if the order is null.
                            setUIPartner(getOrderActivity().order!!.partner)

                            Utils.showSnackbar(
                                getString(R.string.res_update_success),
                            )
                        }
                    }

                }
                Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // A missing barcode extra becomes an empty string, which is still passed
                        // to onBarcodeScanned.
                        val barcodeArgs =
                            BarcodeArgs(data?.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE)
                                ?: ""
                            )
                        onBarcodeScanned(barcodeArgs)
                    }
                }
            }
        } else {
            docFilterValue = ""
        }
    }

    /**
     * Returns empty when there is no intent, no ART_FILTER extra, or a null value.
     */
    fun getFilterFromResult(data: Intent?): String {

        return if (data != null && data.hasExtra("ART_FILTER")) {
            data.getStringExtra("ART_FILTER") ?: ""
        } else {
            ""
        }
    }


    //region Overrides
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        rvSellerOrderItems.layoutManager =
            LinearLayoutManager(parentActivity as Context, LinearLayoutManager.VERTICAL, false)

        // Throws if orderDetails is null, so the order details must be loaded before the activity
        // is created.
        mAdapter =
            AdapterOrderItems(
                getOrderActivity(),
                getOrderActivity().orderDetails!!
            )

        rvSellerOrderItems.adapter = mAdapter

        mAdapter.setOnListItemShowMenuListener { view, position ->
            showListItemMenu(view, position)
        }

        mAdapter.setOnListComplexItemShowMenuListener { view, item, position ->
            showListComplexItemMenu(view, item, position)
        }

        // Content is filled only after the adapter and both menu listeners are attached.
        updateContent()
    }

    //endregion


    //region UI
    /** Блокировка UI */
    private fun setUIUnloaded() {

        // Locking runs first because setUILocked hides the checkout button. The button is then
        // shown again, relabelled as a refund action, only while qtyArtsForRefund is above zero.
        setUILocked()


        val count = getOrderActivity().qtyArtsForRefund
        if (count > 0) {
            btnSellerOrderItemsCheckout.visibility = View.VISIBLE
            btnSellerOrderItemsCheckout.text = getString(R.string.res_create_refund)
        } else {
            btnSellerOrderItemsCheckout.visibility = View.GONE
        }
    }

    private fun setUILocked() {

        btnSellerOrderItemsCheckout.visibility = View.GONE

        dmsbvOrderTypePay.isEnabled = false
        dmsbvOrderStatusDoc.isEnabled = false
        dmsbvOrderPhoneNumber.isEnabled = false
        dmsbvOrderEmail.isEnabled = false
        dmsbvOrderAddress.isEnabled = false
        dmsbvOrderBuyerCard.isEnabled = false

        dmsbvOrderComment.isEnabled = false
        dmsbvOrderPartner.isEnabled = false
        dmsbvOrderClientNotificationType.isEnabled = false

        parentActivity.setToolbarButtonVisibility(R.id.seller_toolbar_order_add_char, false)

        setUsePhotoScanner(false)

        // The cheque-copy button is shown only when an order exists and the current KKM can print
        // a copy.
        var mVisibility = View.GONE
        if (getOrderActivity().order != null) {
            val kkm = DM_KKM.getCurrentKKM()
            if (kkm != null && kkm.isCanPrintCheckCopy)
                mVisibility = View.VISIBLE
        }
        btnSellerPrintChequeCopy.visibility = mVisibility
    }

    /** Заполнение.  Шапка */
    private fun setUIOrderInfo() {

        // An exception from any setter is shown as an error, and the fields after it stay
        // unfilled.
        try {
            setUIReceivedSum(getOrderActivity().order?.receivedSum ?: 0.0)
            setUIBuyerCard(getOrderActivity().order?.buyerCard)
            setUIComment(getOrderActivity().order?.comment)
            setUIPhoneNumber(getOrderActivity().order?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
            setUIEmail(getOrderActivity().order?.email)
            setUIAddress(getOrderActivity().order?.address)

            setUIStatusOrder(getOrderActivity().order?.docStatus)
            setUIStatusPay(getOrderActivity().order?.payStatus)
            setUITypePay(getOrderActivity().order?.typePay)
            setUIPartner(getOrderActivity().order?.partner)

            // A missing order or notification type falls back to NOT.
            val mNotificationType = getOrderActivity().order?.clientNotificationType
                ?: DMEnums.ClientNotificationType.NOT
            setUINotificationType(mNotificationType)

        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
        }
    }

    internal fun setUITypePay(mTypePay: DMEnums.TypePay?) {
        dmsbvOrderTypePay.setEnum(mTypePay)
        dmsbvOrderTypePay.setSubtitle(DMEnums.TypePay.toTypeSeller(mTypePay).toTitleString(context))
    }

    internal fun setUINotificationType(mType: DMEnums.ClientNotificationType) {

        val kkm = DM_KKM.getCurrentKKM()
        var mNotificationType = mType

        if (kkm != null) {
            // When the current KKM requires client notification, NOT is replaced by EMAIL both on
            // screen and in the order itself, so displaying the header can change the order.
            if (kkm.isNotificationRequired && mNotificationType == DMEnums.ClientNotificationType.NOT) {
                mNotificationType = DMEnums.ClientNotificationType.EMAIL
                getOrderActivity().order?.clientNotificationType = DMEnums.ClientNotificationType.EMAIL
            }
        }

        dmsbvOrderClientNotificationType.setEnum(mNotificationType)
        // The enum's value is used as the index into the array of notification type titles.
        dmsbvOrderClientNotificationType.setSubtitle(DMArrays.getClientNotificationTypeArray(false)[mNotificationType.value])
    }

    internal fun setUIStatusPay(mStatusPay: PayStatus?) {
        // A null status leaves whatever the view already shows.
        mStatusPay?.let {
            dmsbvOrderStatusPay.setObject(it)
            dmsbvOrderStatusPay.setSubtitle(it.value)
        }
    }

    internal fun setUIStatusOrder(mDocStatus: DocStatus?) {
        mDocStatus?.let {
            dmsbvOrderStatusDoc.setObject(it)
            dmsbvOrderStatusDoc.setSubtitle(it.value)
        }
    }

    internal fun setUIPhoneNumber(mValue: String?) {
        // Null or empty clears the phone subtitle.
        if (!Utils.nullOrEmpty(mValue))
            dmsbvOrderPhoneNumber.setSubtitle(mValue)
        else
            dmsbvOrderPhoneNumber.setSubtitle("")
    }
    //endregion

}

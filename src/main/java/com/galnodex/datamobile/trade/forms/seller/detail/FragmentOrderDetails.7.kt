package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMChangeCountOrderItemDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckout
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOrderDetails : DMFiscalInteractionFragment(), OnDocDataChanged, CoroutineScope {

    private lateinit var btnSellerOrderItemsCheckout: Button
    private lateinit var tvSellerOrderItemsTotalSum: TextView
    internal val interactor = SellerOrderDetailsInteractor()
    private var scannedEan: String = ""

    /**
     * showChangeCountItemDialog - диалог изменения кол-ва позиции в заказе.
     * @param orderDetail - позиция заказа.
     */
    private fun showChangeCountItemDialog(orderDetail: OrderDetail, minQty: Int){
        try {
            val changeCountDialog : DMChangeCountOrderItemDialog = DMChangeCountOrderItemDialog.newInstance(orderDetail)
            //обработчик изменения кол-ва позиции
            changeCountDialog.setDialogChangeCountOrderItemListener ({ orderDetail, result ->
                launch {
                    // minQty is passed unchanged to the update, which runs in this fragment's
                    // coroutine scope.
                    changeCountItemUpdate(orderDetail, minQty, result, this@FragmentOrderDetails)
                }
            })
            changeCountDialog.show(parentActivity.getSupportFragmentManager(), "CHANGE_COUNT_POSITON_DIALOG")
        }
        catch (ex: Exception){
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showBuyerCardDialog(){
        try {
            val text = getString(R.string.res_dialog_enter_buyer_card)
            // The dialog is prefilled with the current buyer card barcode, or left empty when
            // there is no card.
            val barcode = if (getOrderActivity().getOrder()!!.getBuyerCard() != null)
                getOrderActivity().getOrder()?.getBuyerCard()?.getBarcode() else ""
            val hint = getString(R.string.res_action_scan_bc)
            val dialog = DMInputTextDialog.newInstance(text, null, barcode, hint)
            dialog.setOnDialogInputTextListener { login: String?, pass: String? ->
                getOrderActivity().onBuyerCardScanned(login);
            }
            // The neutral button opens the photo scanner. Its result returns to the activity under
            // the buyer-card request code, not through this dialog.
            dialog.setNeutralButtonClick({ dialog, which->
                DMPhotoScanner.Open(parentActivity,
                    Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BUYER_CARD)
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_USERNAME")
        }
        catch (ex: java.lang.Exception){
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    /**
     * showCantDeleteScanedItems - диалог с сообщением о запрете удаления позиций с признаком КМ.
     */
    internal fun showCantDeleteScanedItems() {
        // Only an OK button is offered, so the user can only acknowledge the message.
        val yesNoDialog = DMYesNoDialog.newInstance(null, "Удаление позиций с КМ необходимо произвести вручную", "Ок", null)
        yesNoDialog.setPositiveButtonClick({ dialog: DialogInterface?, which: Int -> yesNoDialog.dismiss() })
        yesNoDialog.show(fragmentManager!!, "DIALOG_CANT_DELETE_KM_ITEMS")
    }

    /**
     * createOrderRefund - создает возврат из текущего (продажи).
     */
    private fun createOrderRefund() {
        if(checkRefundAvailable(getOrderActivity().getOrder()))
        {
            this.launch {
                // The refund is built on IO. A null result leaves the user on this screen. On
                // success the refund screen opens and this order activity is closed.
                val refund = withContext(Dispatchers.IO){ createOrderRefundResult(this@FragmentOrderDetails) }
                refund?.let {
                    ActivityOrderRefund.open(activity as DMBaseFragmentActivity, it.getInnerID(), DMEnums.SellerOrderViewMode.USUALL)
                    getOrderActivity().finish()
                }
            }
        }
        else{
            Utils.showError(getString(R.string.order_cant_create_refund))
        }
    }

    internal fun showCheckout(){
        // The checks run in this order: KKM selected, pay terminal for non-cash payment, KKM
        // configured, notification data, then comment. The first failing check stops checkout and
        // shows its own message or dialog.
        if (DM_KKM.getCurrentKKM() == null) {
            Utils.showError(getString(R.string.res_kkm_terminal_no_selected))
        }
        else{
            if (getOrderActivity().getOrder()!!.getTypePay() != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
                Utils.showError(getString(R.string.res_pay_terminal_no_selected))
            }
            else{
                val currentKKM = DM_KKM.getCurrentKKM()
                //если ККМ не настроена
                if (currentKKM != null && !currentKKM.isKKMConfigured()) {
                    showConfigureKKMDialog()
                }
                else{
                    if(isNotificationDataFilled()){
                        if (getOrderActivity().getMode() == DMEnums.SellerOrderViewMode.USUALL) {
                            if(isCommentFilled()){
                                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "Start checkout order.number=${getOrderActivity().getOrder()?.getNumber()}")
                                parentActivity.setFragment(
                                    SellerFragmentOrderCheckout(), null, null, true)
                            }
                            else{
                                showDialogEnterComment(true)
                            }
                        }
                        else{
                            // In SHOW_UNLOADED mode the same button creates a refund instead of a
                            // checkout. Other modes do nothing here.
                            if (getOrderActivity().getMode() == DMEnums.SellerOrderViewMode.SHOW_UNLOADED) {
                                createOrderRefund()
                            }
                        }
                    }
                    else {
                        requestNotificationData()
                    }
                }
            }
        }
    }

    /**
     * isCommentFilled - проверяет заполнен ли комментарий к заказу, в случае если стоит установка Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT.
     */
    private fun isCommentFilled(): Boolean {
        var res = true
        // With the setting off, any comment, including none, is accepted.
        if(Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT){
            res = !Utils.nullOrEmpty(getOrderActivity().getOrder()?.getComment())
        }
        return res
    }

    private fun isNotificationDataFilled(): Boolean {
        var res = true
        val currentKKM = DM_KKM.getCurrentKKM()
        // Notification data is needed when the setting asks for it or the selected KKM requires
        // it. Type NOT always fails. EMAIL needs an email and SMS needs a phone number. Any other
        // type passes.
        if(Settings.REQUEST_USER_DATA_ON_CHECKOUT || (currentKKM != null && currentKKM.isNotificationRequired())){
            if (getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.NOT) {
                res = false
            }
            else{
                if(getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.EMAIL &&
                    Utils.nullOrEmpty(getOrderActivity().getOrder()?.getEmail())){
                    res = false
                }
                else{
                    if(getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.SMS &&
                        Utils.nullOrEmpty(getOrderActivity().getOrder()?.getPhoneToNotification())){
                        res = false
                    }
                }
            }
        }
        return res
    }

    /**
     * requestNotificationData - запрос данных для уведомления покупателя.
     */
    private fun requestNotificationData() {
        // This asks only for the part that isNotificationDataFilled found missing, using the same
        // type checks.
        if (getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.NOT) {
            showDialogSelectNotificationType(true)
        }
        else{
            if(getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.EMAIL){
                showDialogEnterEmail(true)
            }
            else{
                if(getOrderActivity().getOrder()?.getClientNotificationType() == DMEnums.ClientNotificationType.SMS){
                    showDialogEnterPhoneNumber(true)
                }
            }
        }
    }

    /**
     * updateUISumOfOrder - обновляет UI суммы документа.
     */
    private fun updateUISumOfOrder() {
        try {
            // A missing order or sum is shown as 0.0 and hides the button.
            val sumToPay = getOrderActivity().getOrder()?.getSumToPay() ?: 0.0
            val stringSumOfOrder = String.format(getString(R.string.res_sum_of_order_value), Utils.formatDouble(sumToPay))
            tvSellerOrderItemsTotalSum.text = stringSumOfOrder
            // The checkout button is shown only for a positive sum on an editable order. For
            // example, a sum of 0.0 hides it. In SHOW_UNLOADED mode it is also hidden when nothing
            // is left to refund or the order was prepaid.
            var isAvailableCheckout = (sumToPay > 0 && !getOrderActivity().isReadOnly())
            if(getOrderActivity().getMode() == DMEnums.SellerOrderViewMode.SHOW_UNLOADED &&
                getOrderActivity().getQtyArtsForRefund() <= 0){
                isAvailableCheckout = false
            }
            if(getOrderActivity().getMode() == DMEnums.SellerOrderViewMode.SHOW_UNLOADED &&
                getOrderActivity().getOrder()!!.getTypePay() == DMEnums.TypePay.PREPAY){
                isAvailableCheckout = false
            }
            btnSellerOrderItemsCheckout.visibility = if (isAvailableCheckout){View.VISIBLE} else View.GONE
        }
        catch (ex: Exception){
            Utils.showError(getString(R.string.res_error_get_sum_of_order), ex.message)
        }
    }

    /**
     * loadContent - загрузка позиций заказа из БД и формирование списка для отображения.
     */
    private fun loadContent(): ArrayList<OrderDetail>? {
        return try {
            val products = interactor.getOrderDetailList(getOrderActivity().getOrderInnerID())
            getOrderActivity().setOrderDetails(products)
            // The sum is recomputed on every load, after the new list has been stored on the
            // activity.
            getOrderActivity().getOrder()?.setSumToPay(getOrderActivity().calculateTotalSumOfOrder())
            products
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
            // Null tells the caller that loading failed. The error has already been shown.
            null
        }
    }

    /**
     * deletePositionCoroutine - удаляет позицию заказа из БД.
     * @param innerID - идентификатор строки позиции заказа.
     */
    internal suspend fun deletePositionCoroutine(innerID: Int): Boolean {
        // The waiting dialog is shown on the caller's thread before the database work moves to IO.
        showWaiting(null, getString(R.string.res_state_delete_order_item),
            getString(R.string.res_cancel), "REMOVE_POSITON_DIALOG");
        return withContext(Dispatchers.IO){
            try {
                val orderDetail = interactor.getOrderDetailByRowID(innerID)
                // The demo database never queues deletions for sync.
                if(!Settings.USE_DEMO_DB){
                    // The sync stack entry is written before the row is removed. If writing it
                    // throws, the row stays and the result is false. The server ID is sent when it
                    // is positive, otherwise the inner ID, so rows never sent to the server can
                    // still be matched. For example, serverID 0 with innerID 17 sends 17.
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.DELETE, "",
                        if(orderDetail.getServerID() > 0) orderDetail.getServerID() else orderDetail.getInnerID())
                }
                interactor.removeOrderDetail(orderDetail)
            }
            catch (ex: java.lang.Exception){
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
                false
            }
        }
    }
    /**
     * getOrderDetailsBarcodeByID - парсит баркод и возвращает объект OrderDetailsBarcode
     * @param orderDetailID - идентификатор позиции заказа
     */
    internal fun getOrderDetailsBarcodeByID(barcodeArgs: BarcodeArgs?, orderDetailID: Int): OrderDetailsBarcode?{
        if(barcodeArgs != null) {
            // A null result means the barcode is not a known marking format, and the method then
            // returns null.
            val kizInstance = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.getBarcode())
            kizInstance?.let {
                val kizParsed = Kiz(kizInstance.parseBarcode())
                // A previously scanned EAN takes precedence over the EAN inside the marking code
                // for the article lookup. It is cleared after one use, so it applies only to the
                // next marking scan. An empty string means no EAN is pending.
                return if (this@FragmentOrderDetails.scannedEan != ""){
                    val artChar = interactor.getArtCharByBarcode(this@FragmentOrderDetails.scannedEan)
                    this@FragmentOrderDetails.scannedEan = ""
                    // If no article matches the barcode, the article server ID falls back to 0.
                    // innerID and serverID are 0 because this object has not been stored yet.
                    OrderDetailsBarcode(innerID = 0, serverID = 0, orderDetailID = orderDetailID, artChar?.getServerID() ?: 0, barcodeFull = barcodeArgs.getBarcodeRaw(), barcode = barcodeArgs.getBarcode(), barcodeSource = kizParsed.getFullBarcode(), barcodeGS1 = parseGs1TagsFromBarcode(barcodeArgs.getBarcodeRaw()))
                } else{
                    val artChar = interactor.getArtCharByBarcode(kizParsed.getEan())
                    OrderDetailsBarcode(innerID = 0, serverID = 0, orderDetailID = orderDetailID, artChar?.getServerID() ?: 0, barcodeFull = barcodeArgs.getBarcodeRaw(), barcode = barcodeArgs.getBarcode(), barcodeSource = kizParsed.getFullBarcode(), barcodeGS1 = parseGs1TagsFromBarcode(barcodeArgs.getBarcodeRaw()))
                }
            }
        }
        return null
    }
}

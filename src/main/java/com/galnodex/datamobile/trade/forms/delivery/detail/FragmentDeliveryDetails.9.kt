package com.galnodex.datamobile.trade.forms.delivery.detail

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.checkout.DeliveryFragmentOrderCheckout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveryDetails :
    DMFiscalInteractionFragment(),
    CoroutineScope by MainScope() {

    //---------------------------------

    private lateinit var deliveryActivity: ActivityDeliveryOrder
    private lateinit var viewModel: DeliveryDetailsViewModel

    //---------------------------------

    /**
     * Отображение экрана оформления заказа.
     */
    private suspend fun showCheckout() {
        // The lookup runs on the IO dispatcher, and its result is compared with payStatus.serverID
        // below.
        val deliveryPayStatusWithoutPayId = withContext(Dispatchers.IO) {
            deliveryPayStatusWithoutPayId()
        }

        //Проверки оборудования пропускаются, только если к заказу применен статус доставки без оплаты,
        // а ККМ и платежный терминал не используются
        if (viewModel.currentDelivery.payStatus == null || viewModel.currentDelivery.payStatus?.serverID != deliveryPayStatusWithoutPayId || Settings.KKM != DMEnums.TypeKKM.NONE || Settings.PAY_TERMINAL != DMEnums.TypePayTerminal.NONE) {
            // Equipment checks are skipped only when the order has the without-payment status and
            // both KKM and pay terminal are set to NONE. A null payStatus always runs the checks.
            if (DM_KKM.currentKKM == null) {
                Utils.showError(getString(R.string.res_kkm_terminal_no_selected)); return
            }
            // Non-cash payment types also need a pay terminal. Cash needs only the KKM.
            if (viewModel.currentDelivery.typePay != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.currentPayTerminal == null) {
                Utils.showError(getString(R.string.res_pay_terminal_no_selected)); return
            }
            // currentKKM is non-null here because of the check above, so this catches only a KKM
            // that reports it is not configured.
            if (DM_KKM.currentKKM?.isKKMConfigured() == false) {
                showConfigureKKMDialog()
                return
            }
        }
        // Checkout does not continue after notification data is requested. The user has to start
        // checkout again once the data is filled.
        if (viewModel.isNotificationDataFilled()) {
            if (deliveryActivity.mode == DMEnums.DeliveryViewMode.USUALL) {
                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "Start checkout delivery.number=${viewModel.currentDelivery.number}")
                parentActivity.setFragment(DeliveryFragmentOrderCheckout(), null, null, true)
            } else if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
                createDeliveryRefund()
            }
        } else requestNotificationData()
    }

    /**
     * Запрос на заполнение данных для оповещения.
     */
    private fun requestNotificationData() {
        // Types not listed here open no dialog.
        when (viewModel.currentDelivery.clientNotificationType) {
            DMEnums.ClientNotificationType.SMS -> showDialogSelectTelephoneForPrint()
            DMEnums.ClientNotificationType.EMAIL -> showDialogEnterEmail(true)
            DMEnums.ClientNotificationType.NOT -> {
                showDialogSelectNotificationType(true)
            }
            else -> {}
        }
    }

    /**
     * Диалог выбора телефона для печати.
     */
    private fun showDialogSelectTelephoneForPrint() {
        try {
            val listPhones = viewModel.currentDelivery.phonesList
            // With no stored phones, the dialog goes straight to manual phone entry.
            if (listPhones.isNullOrEmpty()) { showDialogEnterPhone(true); return }
            val dialog = DMListDialog.newInstanceSingle(
                title = getString(R.string.res_dialog_choice_phone),
                arrayList = listPhones.toTypedArray(),
                arrayExtButtons = parentActivity.resources?.getStringArray(R.array.res_phone_dialog_buttons)
            )
            // The chosen phone is saved in a coroutine on this fragment's main scope.
            dialog.setOnDialogListItemSelectedListener { item, _ ->
                //Сохраняем телефон в данные заказа
                launch { viewModel.saveSelectedTelephoneForPrintReceipt(item) }
            }
            dialog.setPositiveButtonClick { _, _ -> try { dialog.dismiss() } catch (e: Exception) { e.printStackTrace() } }
            // The neutral button switches to manual phone entry and closes this list.
            dialog.setNeutralButtonClick { _, _ -> try { showDialogEnterPhone(true); dialog.dismiss() } catch (e: Exception) { e.printStackTrace() } }
            dialog.show(fragmentManager, "DIALOG_SELECT_STATUS_ORDER")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Обновление данных экрана.
     */
    private fun updateUISumOfOrder() {
        try {
            view!!.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum).text = String.format(
                getString(R.string.res_sum_of_order_value),
                Utils.getFormattedCurrencyString(viewModel.currentDelivery.sumToPay)
            )
            // The checkout button is hidden for canceled orders and in TO_TAKEN mode.
            var visibilityBtnCheckout = false
            if (!viewModel.currentDelivery.isCanceled) {
                visibilityBtnCheckout = deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN
            }
            // In SHOW_UNLOADED mode the button is also hidden when there is nothing to refund, for
            // example when qtyArtsForRefund is 0.
            if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED && deliveryActivity.qtyArtsForRefund <= 0) visibilityBtnCheckout = false
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = if (visibilityBtnCheckout) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_get_sum_of_order), e.message)
        }
    }

    /**
     * Диалог выбора пользователя для смены его в заказе.
     */
    private fun showDialogSelectUserForChange(users: ArrayList<User>) {
        try {
            // Names are kept at the same index as the users, so the selected position maps back
            // into users.
            val usersNames = arrayOfNulls<String>(users.size)
            for (i in users.indices) {
                usersNames[i] = users[i].name
            }
            val dialog = DMNewListDialog.createInstance(requireContext(),
                                    getString(R.string.res_dialog_choice_user),
                                    usersNames, null, { _, position ->
                try {
                    launch { changeUser(users, position) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Відображення карти для вибраної адреси доставки.
     * Для того что бы получить адрес в формате LatLng - програма определяет его координаты.
     */
    private fun openMap() {
        // Requires delivery to be set. An empty address stops the map before coordinates are
        // requested.
        val delivery = deliveryActivity.delivery!!
        if (Utils.nullOrEmpty(delivery.address)) {
            Utils.showError(getString(R.string.res_error_address_is_empty)); return
        }
        launch {
            try {
                val result = viewModel.loadDeliveryAddressLatLngNew(parentActivity)
                // With no coordinates, the message from the result is shown instead of the map.
                if (result.latLng != null) {
                    Utils.openDeliveryMapNavigation(parentActivity, result.latLng)
                } else {
                    Utils.showDialog(activity, result.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The cause message comes first. A missing cause leaves only a leading space.
                Utils.showDialog(activity, "${e.cause?.message ?: ""} ${e.message}")
            }
        }
    }
}

package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.DialogInterface
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryItems
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.delivery.FragmentOrderCanceledDetails
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the order lines of the delivery held by deliveryActivity and their per-row popup actions.
 */
class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    // Values required for the initialization fragment

    private lateinit var adapterDeliveryItems: AdapterDeliveryItems

    internal lateinit var deliveryActivity: ActivityDeliveryOrder

    internal lateinit var viewModel: DeliveryDetailsViewModel

    override fun setContent() {
        try {
            // Установить содержимое списка заказа.
            val deliveryDetails = deliveryActivity.deliveryDetails

            // A null list and an empty list both show the empty-state text instead of the list.
            if (deliveryDetails == null || deliveryDetails.isEmpty()) {
                // Отобразить состояние пустоты списка
                requireView().findViewById<TextView>(R.id.tvDeliveryOrderItemsState)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar)?.visibility = View.GONE

                requireView().findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.text = getString(R.string.res_state_order_items_is_empty)
            } else {

                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)?.visibility = View.VISIBLE

                // The bottom bar is never shown in TO_TAKEN mode. It keeps whatever visibility it
                // already had.
                if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tvDeliveryOrderItemsState)?.visibility = View.GONE

                val view = requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)
                // The `?: return` leaves setContent without calling updateUISumOfOrder when there
                // are no scanned marked items. The adapter is fed docScanMarkedItems, not
                // deliveryDetails.
                adapterDeliveryItems.updateList(view, deliveryActivity.docScanMarkedItems ?: return)
            }

            updateUISumOfOrder()

        } catch (err: Exception) {
            err.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_order_items), err.message)
        }
    }

    /**
     * Builds the detail list, stores it on the activity and updates the amount to pay.
     */
    fun loadContent(): ArrayList<DeliveryDetail>? {
        // Without a delivery, null is returned and deliveryActivity.deliveryDetails is left
        // unchanged.
        val delivery = deliveryActivity.delivery ?: return null

        // In TO_TAKEN mode the canceled quantities are not initialized before the detail list is
        // built.
        if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
            viewModel.initQtyCanceledArts()

        val deliveryDetails = viewModel.getDeliveryDetailList()

        deliveryActivity.deliveryDetails = deliveryDetails

        // sumToPay is recalculated only for AMOUNT and PERCENT sale types. Any other type keeps
        // the value already stored on the delivery.
        if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT)
            delivery.sumToPay = deliveryActivity.calculateTotalSumOfDelivery()
        else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT)
            delivery.sumToPay = deliveryActivity.calculateTotalSumOfDelivery_New()

        return deliveryDetails
    }

    override fun showListItemMenu(mView: View, position: Int) {
        try {

            val deliveryDetails = deliveryActivity.deliveryDetails ?: return
            // A position outside the list throws here. The catch below shows it as a menu error.
            val detail = deliveryDetails[position]

            val menu = PopupMenu(parentActivity, mView)
            menu.inflate(R.menu.popup_row_delivery_item)
            menu.gravity = Gravity.RIGHT

            val docscmiScan = mutableListOf<DocScanMarkedItem>()
            deliveryActivity.docScanMarkedItems?.map {
                if (it.docDetails_ID == detail.innerID)
                    docscmiScan.add(it)

            }
            // Canceled rows can only be viewed when some quantity was actually canceled.
            if (detail.qtyCanceled <= 0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_show_canceled_items).isVisible = false
            }

            // This is an exact comparison, so only a quantity of exactly 0.0 hides the cancel
            // entry.
            if (detail.qty == 0.0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_cancel).isVisible = false
            }

            // The marked item is looked up by the same row position as the detail. A position past
            // the end gives 0, so the scanned-codes entry keeps its inflated visibility.
            if ((deliveryActivity.docScanMarkedItems?.getOrNull(position)?.isMarked ?: 0) > 0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_scanned_km).isVisible = true
            }

            // Заглушка
            menu.menu.findItem(R.id.popupitem_delivery_in_list_recancel).isVisible = false

            menu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // Обработчики событий для удаления строки заказа
                    R.id.popupitem_delivery_in_list_cancel -> {
                        showCancelRow(detail)
                    }

                    // Обработчики событий удаления аннулирования строки заказа
                    R.id.popupitem_delivery_in_list_recancel -> {
                        // The list is refreshed only when the view model reports that the row
                        // changed.
                        if (viewModel.recancelRow(detail)) {
                            updateContent()
                        }
                    }

                    // Показать отсканированные коды маркировки строки.
                    R.id.popupitem_delivery_in_list_scanned_km -> {
                        // When no marked item exists at this position, the IDs fall back to 0, the
                        // quantity to 0.0 and artChar to null.
                        val currentDocScanMarkedItem = deliveryActivity.docScanMarkedItems?.getOrNull(position)

                        FragmentDeliveryScanMarkedDetails.open(
                            deliveryActivity,
                            currentDocScanMarkedItem?.docDetails_ID ?: 0,
                            currentDocScanMarkedItem?.docDetailServerID ?: 0,
                            currentDocScanMarkedItem?.docServerID ?: 0,
                            currentDocScanMarkedItem?.artChar,
                            currentDocScanMarkedItem?.qty ?: 0.0)
                    }

                    // Отображение аннулированной строки по количеству больше которой.
                    R.id.popupitem_delivery_in_list_show_canceled_items -> {
                        FragmentOrderCanceledDetails.open(parentActivity, detail.artChar.serverID)
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
                // Returning true marks the click as handled. Unknown item IDs return false above.
                return@setOnMenuItemClickListener true
            }
            menu.show()
        } catch (err: Exception) {
            err.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), err.message.toString())
        }
    }


    private fun createDeliveryRefund() {
        if (viewModel.checkRefundAvailable()) {
            launch {
                ActivityRefund.open(deliveryActivity,
                    viewModel.currentDelivery.serverID, 0,
                    DMEnums.DeliveryRefundViewMode.USUALL)
                // The order screen closes right after the refund screen is opened.
                deliveryActivity.finish()
            }
        } else {
            Utils.showError(getString(R.string.delivery_cant_create_refund))
        }
    }

    private fun showConfigureKKMDialog() {
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))

        dialog.setPositiveButtonClick { _: DialogInterface?, _: Int -> // Открыть настройки ККМ Атол Онлайн.
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        // Обработчики событий для кнопки отмены
        dialog.setNegativeButtonClick { di: DialogInterface?, _: Int ->
            di?.dismiss()
        }

        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

}

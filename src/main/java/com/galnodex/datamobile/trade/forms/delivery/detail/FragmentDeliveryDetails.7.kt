package com.galnodex.datamobile.trade.forms.delivery.detail

import android.app.Activity
import android.content.Intent
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var viewModel: DeliveryDetailsViewModel
    private lateinit var deliveryActivity: ActivityDeliveryOrder

    private var dialogSelectArtChar: DMNewListDialog? = null
    private lateinit var lastPhotoName: String
    private var isCanScan: Boolean = false

    private fun showDialogSelectArtChar(
        docScanMarkedItems: List<DocScanMarkedItem>,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ) {
        try {
            // Any earlier selection dialog is closed first, so only one is ever on screen.
            if (dialogSelectArtChar?.isShowing == true) {
                dialogSelectArtChar?.dismiss()
            }

            // Берем все существующие ХК
            val markedArtCharNames =
                viewModel.getMarkedArtCharNames(deliveryActivity.deliveryDetails, docScanMarkedItems)

            // If no characteristic can take the code, the scan is rejected with a message and a
            // sound. The spinner is hidden because no reload follows.
            if (markedArtCharNames.isEmpty()) {
                Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)

                val pg = view!!.findViewById<ProgressBar>(R.id.pgDeliveryOrderItemsState)
                pg.visibility = View.GONE
            } else if (markedArtCharNames.size == 1) {
                val artChar =
                    viewModel.getArtCharByName(deliveryActivity.deliveryDetails, markedArtCharNames.first())

                // Every line whose characteristic matches gets its own scan and its own reload,
                // not only the first one.
                deliveryActivity.deliveryDetails?.forEach { deliveryDetail ->
                    if (deliveryDetail.artChar == artChar) {
                        val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
                            deliveryDetail.innerID,
                            deliveryDetail.serverID,
                            barcodeArgs,
                            kiz,
                        )

                        // Создаем новый скан
                        viewModel.insertScannedBarcode(deliveryDetailsBarcode)

                        updateContent()
                    }
                }
            } else {
                dialogSelectArtChar = DMNewListDialog.createInstance(
                    requireContext(),
                    getString(R.string.res_dialog_choice_artchar),
                    markedArtCharNames.toTypedArray(),
                    0,
                    { selectedArtMark, _ ->
                        val artChar =
                            viewModel.getArtCharByName(deliveryActivity.deliveryDetails, selectedArtMark)

                        deliveryActivity.deliveryDetails?.forEach { deliveryDetail ->
                            if (deliveryDetail.artChar == artChar) {
                                val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
                                    deliveryDetail.innerID,
                                    deliveryDetail.serverID,
                                    barcodeArgs,
                                    kiz,
                                )

                                // Создаем новый скан
                                viewModel.insertScannedBarcode(deliveryDetailsBarcode)

                                updateContent()
                            }
                        }
                    },
                    false,
                )

                // Не скрывать диалог при тыке вне него
                dialogSelectArtChar?.setCanceledOnTouchOutside(false)
                dialogSelectArtChar?.show()
            }

        } catch (ex: Exception) {
            // Any failure while choosing a characteristic is reported in an error dialog instead
            // of crashing the screen.
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

//    КОНТЕКСТНОЕ МЕНЮ

    private fun checkDrawerAction() {
        // Some layouts have no drawer, and then the toggle does nothing.
        if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder) == null) return

        val dl = view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)
        if (dl?.isDrawerOpen(GravityCompat.END) == true) {
            dl.closeDrawer(GravityCompat.END)
        } else {
            dl?.openDrawer(GravityCompat.END)
        }
    }

    private fun setUINotificationType(mType: DMEnums.ClientNotificationType) {
        val currentKKM = DM_KKM.getCurrentKKM()

        val type = when {
            // When the fiscal register requires a client notification, NOT is replaced by EMAIL,
            // and the delivery itself is changed as well as the screen.
            currentKKM?.isNotificationRequired() == true && mType == DMEnums.ClientNotificationType.NOT -> {
                viewModel.currentDelivery.clientNotificationType = DMEnums.ClientNotificationType.EMAIL
                DMEnums.ClientNotificationType.EMAIL
            }
            else -> mType
        }

        // Устанавливаем тип уведомления
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setEnum(type)
        // The subtitle is read from the array built with false and indexed by type.value, so that
        // array must follow the enum's value order.
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(DMArrays.getClientNotificationTypeArray(false)[type.value])
    }


    private fun setUINotificationType(position: Int) {
        // Here position is an index into the array built with the default argument, not an enum
        // value.
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(DMArrays.getClientNotificationTypeArray()[position])
    }

//    РЕЗУЛЬТАТ ФОТОГРАФИРОВАНИЯ

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // lastPhotoName must have been set before the camera was started, or reading this lateinit
        // property throws.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            launch {
                // The message is shown only when the view model reports that the photo was added.
                if (viewModel.addDeliveryPhoto(lastPhotoName)) {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_sending_photo_success))
                }
            }
        }
    }

//    ОБНОВЛЕНИЕ ДАННЫХ

    override fun updateContent() {
        // The list is hidden and the loading state shown until the lines are reloaded.
        view!!.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)?.visibility =
            View.VISIBLE
        view!!.findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.visibility = View.VISIBLE
        view!!.findViewById<RecyclerView?>(R.id.rvDeliveryOrderItems)?.visibility = View.GONE
        view!!.findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.text =
            getString(R.string.res_state_get_order_items)

        launch {
            // Lines are loaded off the caller's dispatcher. The view updates below run after
            // withContext returns.
            withContext(Dispatchers.IO) {
                // Загружаем строки заказа
                deliveryActivity.deliveryDetails = viewModel.getDeliveryDetails()
            }

            view!!.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)?.visibility = View.GONE

            // The canceled-rows badge is not shown for a TO_TAKEN order.
            if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
                setQtyCanceledRowsBadge(viewModel.getQtyCanceledArts())

            setContent()

            // Проверяем на маркированность
            deliveryActivity.deliveryDetails?.forEach {
                // A line whose article is not found counts as unmarked. One marked line is enough
                // to set the flag, and this is the only place it is set to true.
                if ((viewModel.getArtByServerID(it.artChar.artServerID)?.isMarked ?: 0) > 0) isCanScan =
                    true
            }

            // The photo scanner is offered only when all three hold: the order is not TO_TAKEN, at
            // least one line is marked, and the delivery is not unloaded.
            setUsePhotoScanner(
                // Не показываем, если это новый заказ
                deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN
                        // Не показываем, если нет маркировки
                        && isCanScan &&
                        // Не показываем, если документ разгружен
                        !viewModel.currentDelivery.isUnloaded
            )
        }
    }

}

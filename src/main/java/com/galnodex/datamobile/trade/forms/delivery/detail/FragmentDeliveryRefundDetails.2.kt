package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.Button
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    private lateinit var viewModel: DeliveryRefundDetailsViewModel

    private lateinit var deliveryRefundActivity: ActivityRefund

    private val lastPhotoNames: MutableList<String> = ArrayList()

    private fun handleEvent(event: DeliveryRefundDetailsViewModel.Event) {
        when (event) {
            is DeliveryRefundDetailsViewModel.Event.ShowWaitingDialog -> {
                showWaiting(event.data)
            }
            is DeliveryRefundDetailsViewModel.Event.UpdateFromServer -> {
                when (event) {
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.IsCanUpdate -> {
                        onUpdateDeliveryRefund(event.value)
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Starting -> {
                        showWaiting(
                            null,
                            getString(R.string.state_delivery_order_updating),
                            getString(R.string.res_cancel),
                            "DIALOG_UPDATE_DELIVERY"
                        )
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Failed -> {
                        onUpdateDeliveryRefundFailure(event.failure)
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Success -> {
                        onDeliveryRefundUpdated()
                    }
                }
            }
        }
    }

    private fun showWaiting(title: String?, message: String?, button: String?, tag: String) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, button), tag)
    }

    /**
     * Message and button are resource ids resolved here, while the title is passed as given.
     */
    private fun showWaiting(data: DeliveryRefundDetailsViewModel.DialogData) {
        showWaiting(
            data.title, data.message?.let{ getString(it)}, data.buttonText?.let { getString(it) },
            data.tag
        )
    }

    private fun onSwipe() {
        viewModel.checkIsCanUpdateDeliveryRefund()
    }

    private fun choiceArtsForDeliveryRefund() {
        // Nothing opens for a refund without a linked delivery.
        if (viewModel.currentDeliveryRefund.delivery != null) {
            val intent = DocActivityChoiceArtForRefund.newIntentForDelivery(
                activity!!,
                viewModel.currentDeliveryRefund.delivery?.serverID ?: 0,
                viewModel.currentDeliveryRefund.delivery?.innerID ?: 0,
                DocRefundChoicedItem.deliveryDetailsToDoc(deliveryRefundActivity.deliveryRefundDetails),
                deliveryRefundActivity.refundDetailBarcodesList
            )

            // The activity starts this screen, so the chosen items are returned to the activity's
            // result handler.
            deliveryRefundActivity.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART
            )
        }
    }

    private fun onUpdateDeliveryRefund(isCanUpdate: Boolean) {
        // The swipe spinner is stopped whether or not an update is allowed.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefundItems)?.apply {
            isRefreshing = false
        }

        if (isCanUpdate) {
            // Запрашиваем обновить документ с сервера.
            val dialog = DMYesNoDialog.newInstance(
                null,
                getString(R.string.dialog_update_delivery_delivery_refund)
            )

            dialog.setPositiveButtonClick { _, _ ->
                viewModel.updateDeliveryRefundFromServer()
            }
            dialog.setNegativeButtonClick { di, _ -> di.dismiss() }
            dialog.show(parentActivity.supportFragmentManager, "DialogUpdateDeliveryFromServer")
        } else {
            // The warning is not shown while a load is in progress.
            if (viewModel.state != DeliveryRefundDetailsViewModel.State.LOADING) {
                Utils.showToastAsync(getString(R.string.error_delivery_refund_was_changed_on_device))
            }
        }
    }

    private fun onUpdateDeliveryRefundFailure(failure: Failure) {
        // Any failure other than these two is not shown to the user.
        if (failure == Failure.Delivery.UpdateFromServer.NotLoadedFromServer) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_remote_load_delivery_refund_directly)
            )
        } else if (failure == Failure.Delivery.UpdateFromServer.NotFoundInLocal) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_local_load_delivery_refund)
            )
        }
    }

    private fun onDeliveryRefundUpdated() {
        launch {
            // The refund is reloaded first so that the UI setup below reads the updated data.
            deliveryRefundActivity.setDeliveryRefund(deliveryRefundActivity.getDeliveryRefundInfo())
            setUIRefundInfo()
            if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED) {
                setUIUnloaded()
            } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT) {
                // Errors in this branch are only logged, so updateContent and the toast still run.
                try {
                    if (viewModel.currentDeliveryRefund.isCheckPrinted) {
                        // Once a check is printed, a refund tied to a delivery becomes read-only,
                        // while one without a delivery still offers checkout.
                        if (viewModel.currentDeliveryRefund.delivery != null) setUIUnloaded()
                        else {
                            setUIUsuall()
                            view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                        }
                    } else {
                        setUIUsuall()
                        view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
                setUIToTaken()
            } else {
                if (viewModel.currentDeliveryRefund.isCanceled) {
                    setUICanceled()
                }
            }
            updateContent()
            Utils.showToastAsync(getString(R.string.state_delivery_refund_data_updated))
        }
    }

    private fun takeRefund() {
        if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
            launch {
                // An invalid license closes the screen before any refund work starts;
                // return@launch only leaves this coroutine.
                if (viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                    deliveryRefundActivity.closeByInvalidGUID()
                    return@launch
                }

                // The refund runs on the IO dispatcher, and the screen closes only if it reports
                // success.
                if (withContext(Dispatchers.IO) { takeRefundResult() }) {
                    App.getTrackService().init(context)
                    deliveryRefundActivity.finish()
                }
            }
        }
    }

    private fun takePhoto() {
        try {
            val dir =
                File("${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND}/${deliveryRefundActivity.imageFolder}")
            // mkdirs also creates any missing parent folders, and its result is not checked.
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // The name has one-second resolution, so two shots taken in the same second into the
            // same folder share a file name and the later one overwrites the earlier.
            val photoName =
                SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                    .format(Date())
            val imageName = "$photoName.png"

            val file = File(dir, imageName)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        parentActivity as Context,
                        "com.galnodex.datamobile.trade.fileprovider",
                        file
                    )
                )
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            }

            // The launch goes through the host activity, so the photo result arrives in the
            // activity's onActivityResult, not in this fragment.
            activity!!.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_DELIVERY_REFUND_TAKE_PHOTO
            )
            // The name is recorded only if the camera launch did not throw, and it is stored
            // without the ".png" suffix.
            lastPhotoNames.add(photoName)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}

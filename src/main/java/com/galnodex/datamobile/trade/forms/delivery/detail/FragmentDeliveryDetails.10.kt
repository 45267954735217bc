package com.galnodex.datamobile.trade.forms.delivery.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Button

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    internal lateinit var deliveryActivity: ActivityDeliveryOrder
    internal lateinit var viewModel: DeliveryDetailsViewModel
    internal var isCoroutineCanceled = false
    private lateinit var lastPhotoName: String

    private fun takeDelivery() {
        // Only TO_TAKEN mode takes the delivery; every other mode does nothing.
        when (deliveryActivity.mode) {
            DMEnums.DeliveryViewMode.TO_TAKEN -> {
                launch {
                    val resultOperation = viewModel.takeDelivery()
                    when (viewModel.licenseState) {
                        // The license state is checked before the result, so an invalid GUID
                        // closes the activity even when taking the delivery succeeded.
                        DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL -> {
                            deliveryActivity.closeByInvalidGUID()
                        }
                        else -> {
                            if (resultOperation) {
                                App.getTrackService().init(context)
                                deliveryActivity.finish()
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun changeOwner() {
        launch {
            // Skips the user request once the coroutines are marked canceled.
            if (isCoroutineCanceled) return@launch

            viewModel.getDeliveryUsers()?.let {
                showDialogSelectUserForChange(it)
            }
        }
    }

    private fun takePhoto() {
        try {
            // A null delivery throws here and is caught below, so the camera is never started.
            val folderPath = Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY + "/" + deliveryActivity.delivery!!.serverID
            File(folderPath).also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
            // Kept in a field so the capture result can locate the file. Names are unique only to
            // the second, so two captures within one second share a name.
            lastPhotoName = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
            val fileImage = File(folderPath, "$lastPhotoName.png")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity as Context,
                        "com.galnodex.datamobile.trade.fileprovider", fileImage))
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage))
            }
            activity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun viewPhotos() {
        try {
            val bundle = Bundle()
            val document = deliveryActivity.delivery!!
            bundle.putString(Core.BUNDLE_DELIVERY_GALLERY_TITLE, document.number)
            bundle.putString(Core.BUNDLE_DELIVERY_GALLERY_PATH, Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY + "/" + document.serverID)
            parentActivity.setFragment(FragmentDocPhotoGallery(), bundle, null, true)
            checkDrawerAction()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun fixDelivery(newFix: Boolean) {
        launch {
            // The snackbar appears only on success; a false result shows nothing here.
            if (viewModel.fixDelivery(newFix)) {
                if (newFix) {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_fix_success))
                } else {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_unfix_success))
                }
            }
        }
    }

    private fun printChequeCopy() {
        try {
            if (deliveryActivity.delivery == null) return
            launch {
                showWaitDialog(getString(R.string.res_checkout_printing_cheque_copy))
                view.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).isEnabled = false

                // Printing runs on the IO dispatcher so the UI thread stays free. The button stays
                // disabled until it returns, which blocks a second print meanwhile.
                withContext(Dispatchers.IO) {
                    printChequeCopyInBackground(this@FragmentDeliveryDetails)
                }

                view.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).isEnabled = true
            }
        } catch (ex: KKMException) {
            Utils.showError(ex)
        }
    }

    private fun cancelDelivery() {
        try {
            val document = deliveryActivity.delivery!!
            // Only a delivery that is not yet canceled asks for a reason. An already canceled one
            // calls cancelDelivery with false and an empty reason, without a dialog.
            if (!document.isCanceled) {
                DMInputTextDialog.newInstance(null, getString(R.string.res_dialog_cancel_order_enter_reason),
                                "").apply {
                            setOnDialogInputTextListener { string, _ ->
                                launch { cancelDeliveryWithReason(string) }
                            }
                        }.show(deliveryActivity.supportFragmentManager,
                                "DialogCancelDoc")
            } else {
                launch {
                    if (isCoroutineCanceled) return@launch
                    viewModel.cancelDelivery(false, "")
                    Utils.showSnackbar(getString(R.string.res_update_success))
                    setUIUsuall()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}

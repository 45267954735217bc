package com.galnodex.datamobile.trade.forms.delivery.detail

import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    lateinit var deliveryRefundActivity: ActivityRefund
    lateinit var viewModel: DeliveryRefundDetailsViewModel

    private val lastPhotoNames = mutableListOf<String>()
    private var scannedMarks: MutableMap<String, ArtChar> = mutableMapOf()
    private var kmQtyRequired: Int = 0
    private var deliveryRefundDetailBarcodes: MutableList<DeliveryRefundDetailsBarcode> = mutableListOf()

    /**
     * Непосредственный переход к оформлению
     */
    private fun toRefundCheckout(){
        launch {
            viewModel.insertDeliveryRefundDetailsBarcode(deliveryRefundDetailBarcodes)

            // Запрашиваем статус смены в ККМ
            val resultChecShift = getKKMShiftStatus()
            val rdActivity = deliveryRefundActivity

            viewModel.insertDeliveryRefundAndDetails(
                rdActivity.refundDetailList,
                rdActivity.refundDetailBarcodesList,
                rdActivity.refundTempPhotoDirectory,
                lastPhotoNames
            )
            // Cleared after saving so that a later checkout does not submit the same photo names
            // again.
            lastPhotoNames.clear()

            // The wait dialog is closed before the shift check, which may open its own dialogs.
            hideWaitDialog()
            checkKKMStatus(resultChecShift)
            // The checkout button becomes active again only after both saves and the shift check.
            view.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = true
        }
    }

    /**
     * Диалог с вопросом о незаполненных товарах
     */
    private fun showNotAllKmScanned() {
        val mNotAllKmScannedDialog = DMYesNoDialog.newInstance(
            null,
            getString(R.string.res_action_not_all_km_scanned_warning),
            getString(R.string.res_yes),
            getString(R.string.res_no)
        )
        mNotAllKmScannedDialog.setPositiveButtonClick { _, _ ->
            toRefundCheckout()
            mNotAllKmScannedDialog.dismiss()
        }
        mNotAllKmScannedDialog.setNegativeButtonClick { _, _ ->
            mNotAllKmScannedDialog.dismiss()
        }
        // The user must answer yes or no; dismissing by back or outside touch is blocked.
        mNotAllKmScannedDialog.isCancelable = false
        mNotAllKmScannedDialog.show(fragmentManager, "DIALOG_NOT_ALL_KM_SCANNED")
    }

    /**
     * Диалог выбора артикула для сканированного КМ
     */
    private fun showDialogSelectArtChar(barcodeArgs: BarcodeArgs, kiz: Kiz) {
        // Any failure while matching the mark is shown as an error dialog instead of propagating.
        try {

            val scannedArtKM = kiz.fullBarcode
            val filterDeliveryRefundDetails = mutableListOf<String>()

            deliveryRefundActivity.deliveryRefundDetails?.forEach {
                val existsArt = viewModel.getArtByServerId(it.artChar.artServerID)
                // Elvis binds tighter than the comparison, so an unknown art counts as unmarked. A
                // detail stays selectable while its qty exceeds the marks already bound to its
                // characteristic: with qty 3 it is offered after 2 marks and dropped after 3.
                if (existsArt?.isMarked()?: 0 > 0 &&
                    it.qty -1 >= scannedMarks.filter { el -> el.value == it.artChar }.entries.size
                ) {
                    // A detail without a name is listed as an empty string, which getArtCharByName
                    // then matches by equality.
                    filterDeliveryRefundDetails.add(it.artChar.name ?: "")
                }
            }

            val arrDialogChoice = filterDeliveryRefundDetails.toTypedArray()

            // A single candidate is bound at once, without asking.
            if (filterDeliveryRefundDetails.size == 1) {
                // A lookup by name returns the first detail with that name, so details sharing a
                // name resolve to the same characteristic.
                val selectedArtCharacteristic = getArtCharByName(filterDeliveryRefundDetails[0])
                val needDetail = deliveryRefundActivity.deliveryRefundDetails!!
                    .firstOrNull { it.artChar == selectedArtCharacteristic } ?: return

                addDeliveryRefundDetailBarcode(barcodeArgs, kiz, scannedArtKM, needDetail)

            } else if (filterDeliveryRefundDetails.size > 1) {
                val dlgBuilder = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_artchar),
                    arrDialogChoice,
                    0,
                    { selectedValue, _ ->
                        val selectedArtCharacteristic = getArtCharByName(selectedValue)

                        for (detail in deliveryRefundActivity.deliveryRefundDetails!!) {
                            if (detail.artChar == selectedArtCharacteristic) {
                                addDeliveryRefundDetailBarcode(barcodeArgs, kiz, scannedArtKM, detail)
                                // Only the first detail with the chosen characteristic receives
                                // the mark.
                                break
                            }
                        }
                    },
                    false)
                dlgBuilder.setCanceledOnTouchOutside(false)
                dlgBuilder.show()
            } else {
                Utils.showSnackbar(getString(R.string.res_action_art_not_found_by_km))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                getString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    private fun addDeliveryRefundDetailBarcode(
        barcodeArgs: BarcodeArgs,
        kiz: Kiz,
        scannedArtKM: String,
        detail: DeliveryRefundDetail
    ) {
        val deliveryRefundDetailsBarcode = getDeliveryDetailsBarcode(
            detail.innerID, detail.artChar.serverID, barcodeArgs, kiz
        )
        deliveryRefundDetailBarcodes.add(deliveryRefundDetailsBarcode)
        // The mark is added to every scanned item entry that belongs to this detail.
        deliveryRefundActivity.docScanMarkedItems?.forEach { el ->
            if (el.docDetails_ID == detail.innerID) {
                el.dataMatrixList.add(scannedArtKM)
            }
        }
        // Keyed by the full barcode, so a repeated mark replaces its entry here and the per-art
        // count in showDialogSelectArtChar counts distinct marks.
        scannedMarks[scannedArtKM] = detail.artChar

        view.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.run {
            // Shows marks bound so far against kmQtyRequired.
            this.text = String.format(getString(R.string.res_marked_barcode_refund_scanned_count), deliveryRefundDetailBarcodes.size, kmQtyRequired)
        }
    }

    private fun getArtCharByName(name: String): ArtChar? {
        return deliveryRefundActivity.deliveryRefundDetails?.firstOrNull { it.artChar.name == name }?.artChar
    }

    /** Переход к оформлению */
    private fun toCheckout(){
        showCheckout()
    }

    private fun checkKKMStatus(kkmState: DMEnums.ShiftState?){
        when (kkmState){
            DMEnums.ShiftState.EXPIRE -> {
                // Automatic session handling applies only to the universal ATOL driver whose
                // settings give "Port" as "2". An empty settings string yields false before
                // JSONObject is built, since parsing an empty string throws.
                if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                        if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                            JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
                        else false){
                    launch {
                        showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                        FiscalPrintService.closeAndOpenKKM()
                    }
                }
                else{
                    // Otherwise the user is told to close the session, and checkout still opens
                    // after the dialog.
                    showErrorDialog(getString(R.string.res_state_kkm_session_expire_close_it))
                    { _, _ ->
                        toCheckout()
                    }
                }
            }
            DMEnums.ShiftState.OPENED ->  toCheckout()
            DMEnums.ShiftState.CLOSED -> {
                if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                        if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                            JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
                        else false){
                    showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                    FiscalPrintService.openSession()
                }
                else {
                    showErrorDialog(getString(R.string.res_state_kkm_session_closed_open_it))
                    { _, _ ->
                        toCheckout()
                    }
                }
            }
            // Статус не получен - ничего не делаем
            null -> {}
            else ->
                Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))
        }
    }

}

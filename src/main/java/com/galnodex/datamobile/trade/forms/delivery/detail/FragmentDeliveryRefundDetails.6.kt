package com.galnodex.datamobile.trade.forms.delivery.detail

import android.app.Activity
import android.content.Intent
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefundItems
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    lateinit var deliveryRefundActivity: ActivityRefund
    private lateinit var adapterDeliveryRefundItems: AdapterDeliveryRefundItems
    private lateinit var adapterDocPhones: AdapterDocPhones
    lateinit var viewModel: DeliveryRefundDetailsViewModel

    private var kmQtyRequired: Int = 0
    private val lastPhotoNames: MutableList<String> = mutableListOf()
    private var scannedMarks: MutableMap<String, ArtChar> = mutableMapOf()
    private var deliveryRefundDetailBarcodes: MutableList<DeliveryRefundDetailsBarcode> =
        mutableListOf()

    /**
     * Consumes the back press only when it closes an open end drawer.
     */
    override fun onBackPressed(): Boolean {
        if (view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund) != null) {
            if (view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund)
                    .isDrawerOpen(android.view.Gravity.END)
            ) {
                view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund)
                    .closeDrawer(android.view.Gravity.END)
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored entirely, including the photo success message.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART -> {
                handleChooseArt(data)
            }
            Core.ACTIVITY_FOR_RESULT_DELIVERY_REFUND_TAKE_PHOTO -> {
                handleTakePhoto()
            }
            Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE -> {
                // Assumes the scanner always returns the barcode extra; a missing value throws
                // here.
                val barcode = data!!.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE)
                onBarcodeScanned(BarcodeArgs(barcode!!))
            }
        }
    }

    private fun handleChooseArt(data: Intent?) {
        launch {
            chooseArtFromData(
                data,
                this@FragmentDeliveryRefundDetails
            )
        }
    }


    private fun handleTakePhoto() {
        // Photos are attached only to a refund with a positive innerID. The names are cleared
        // afterwards so the next capture does not add them again.
        if (viewModel.currentDeliveryRefund.innerID > 0) {
            viewModel.addDeliveryRefundPhotos(
                deliveryRefundActivity.refundTempPhotoDirectory,
                lastPhotoNames
            )

            lastPhotoNames.clear()
        }

        // Shown whether or not photos were attached.
        Utils.showSnackbar(getString(R.string.res_state_delivery_sending_photo_success))
    }

    private fun setUIRefundSum(sum: Double) {
        val str = Utils.getParsedCurrency(sum)
        // The sum is split into two parts for the format string. With fewer than two parts the
        // previous subtitle stays.
        if (str.size >= 2) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundRefundSum)
            v.setSubtitle(
                java.lang.String.format(
                    getString(R.string.res_checkout_sum_to_pay_value),
                    str[0],
                    str[1]
                )
            )
        }
    }

    /**
     * A null name leaves the current subtitle unchanged; the same holds for email and base
     * delivery.
     */
    private fun setUIClientName(clientName: String?) {
        if (clientName != null) {
            val v =
                view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundClientName)
            v.setSubtitle(clientName)
        }
    }

    /**
     * A phone list takes precedence, then a single notification phone. With neither, the phone row
     * is hidden.
     */
    private fun setUIPhones(phones: List<String>?, phoneToNotification: String?) {
        if (phones != null && phones.isNotEmpty()) {
            val lm = LinearLayoutManager(getParentActivity(), LinearLayout.VERTICAL, false)
            view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundPhoneNumbers).layoutManager = lm
            adapterDocPhones = AdapterDocPhones(getParentActivity(), phones)
            view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundPhoneNumbers).adapter = adapterDocPhones
        } else if (phoneToNotification != null && phoneToNotification != "") {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber)
                .setSubtitle(phoneToNotification)
        } else {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).visibility = View.GONE
        }
    }

    private fun setUIEmail(email: String?) {
        if (email != null) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail)
            v.setSubtitle(email)
        }
    }

    private fun setUIBaseDelivery(baseDelivery: Delivery?) {
        if (baseDelivery != null && !Utils.nullOrEmpty(baseDelivery.number)) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundBaseDelivery)
            v.setSubtitle(baseDelivery.number)
        }
    }

    private fun setUIComment(comment: String?) {
        val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment)
        v.setSubtitle(comment)
    }

    private fun setUIAddress(address: String?) {
        val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress)
        v.setSubtitle(address)
    }

    private fun showDialogSelectUserForChange(users: ArrayList<User>) {
        try {
            // Names are kept in the same order as users, so the dialog's item index selects
            // users[item].
            val usersName = arrayOfNulls<String>(users.size)

            for (i in users.indices) {
                usersName[i] = users[i].name
            }

            val selectUserDialog = DMNewListDialog.createInstance(
                context!!,
                getString(R.string.res_dialog_choice_user),
                usersName, null,
                { _, item: Int ->
                    try {
                        // launch returns at once, so this catch only sees errors raised while
                        // starting the coroutine, not from the selection itself.
                        launch {
                            selectUserForChangeDialog(
                                this@FragmentDeliveryRefundDetails,
                                users,
                                item
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
            selectUserDialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(
                getString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun getDeliveryDetailsBarcode(
        deliveryDetailRowId: Int,
        artCharId: Int,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ): DeliveryRefundDetailsBarcode {
        val barcodeRaw = barcodeArgs.barcodeRaw
        val barcode = barcodeArgs.barcode
        val kizFull = kiz.fullBarcode
        val gs1Tags = viewModel.parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)

        val deliveryDetailBarcode = DeliveryRefundDetailsBarcode(
            0, 0, deliveryDetailRowId, artCharId, barcodeRaw, barcode, kizFull, gs1Tags
        )

        return deliveryDetailBarcode
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null) return

        // Scans are refused only once the number of held marks exceeds kmQtyRequired. With
        // kmQtyRequired = 2, a scan arriving while two marks are held is still processed, and
        // refusal starts at three.
        if (this.scannedMarks.size > kmQtyRequired) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        // Only barcodes that some marking format recognises go on; anything else is rejected with
        // the error sound.
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
        if (marking == null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        val kiz = Kiz(marking.parseBarcode())
        val fullBarcode = kiz.fullBarcode

        // Duplicates are matched against stored full marks using both the raw scan and the parsed
        // mark, so the same code in another form is still caught.
        val alreadyExistsMarks =
            scannedMarks.asIterable().filter { isBarcodeEquals(it.key, barcodeArgs, kiz) }
        if (alreadyExistsMarks.isNotEmpty()) {
            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        // Nothing is recorded unless there is at least one detail row to attach the mark to.
        if (deliveryRefundActivity.deliveryRefundDetails == null || deliveryRefundActivity.deliveryRefundDetails!!.isEmpty()) {
            AlertInstruments.getInstance().showError(
                getString(R.string.res_state_refund_items_is_empty),
                "",
                context,
                throwable = Exception(getString(R.string.res_state_refund_items_is_empty))
            )
            return
        }

        if (deliveryRefundActivity.deliveryRefundDetails != null) {
            // The article lookup uses kiz.ean, so it gives the same result on every pass. Each
            // detail row still gets its own barcode record, so one scan against three rows adds
            // three records.
            deliveryRefundActivity.deliveryRefundDetails!!.forEach { item ->
                val artChar = viewModel.getArtCharByBarcode(kiz.ean)
                if (artChar != null) {
                    val barcode =
                        getDeliveryDetailsBarcode(item.innerID, artChar.serverID, barcodeArgs, kiz)
                    deliveryRefundDetailBarcodes.add(barcode)

                    if (deliveryRefundActivity.docScanMarkedItems != null) {
                        deliveryRefundActivity.docScanMarkedItems!!.forEach { itemMarked ->
                            if (itemMarked.docDetails_ID == item.innerID) {
                                itemMarked.dataMatrixList.add(fullBarcode)
                            }
                        }
                    }

                    // Keyed by the full mark, so later passes for the same scan overwrite one
                    // entry. scannedMarks therefore holds one entry per mark, while the barcode
                    // list holds one per row.
                    this.scannedMarks[fullBarcode] = artChar

                    // The counter shows the size of the barcode list, not scannedMarks. It can
                    // therefore exceed the number of distinct marks.
                    view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.let { tv ->
                        tv.text =
                            getString(R.string.res_marked_barcode_refund_scanned_count).format(
                                deliveryRefundDetailBarcodes.size,
                                kmQtyRequired
                            )
                    }
                } else {
                    // Runs once for each detail row when no article matches the EAN.
                    showDialogSelectArtChar(barcodeArgs, kiz)

                    // forEach is inline, so this return leaves onBarcodeScanned itself, skipping
                    // any remaining rows.
                    val docScanMarkedItems = deliveryRefundActivity.docScanMarkedItems ?: return
                    adapterDeliveryRefundItems.updateList(view!!.findViewById(R.id.rvDeliveryRefundItems), docScanMarkedItems)
                }
            }
        }

    }

    private fun checkDrawerAction() {
        val dl: DrawerLayout? = view!!.findViewById(R.id.dlDeliveryRefund)

        if (dl == null) return
        if (dl.isDrawerOpen(android.view.Gravity.END)) dl.closeDrawer(android.view.Gravity.END)
        else dl.openDrawer(android.view.Gravity.END)
    }

    internal fun setUINotificationType(type: DMEnums.ClientNotificationType) {
        var clientNotificationType = type

        val kkm = DM_KKM.getCurrentKKM()
        val isNotificationRequired = kkm?.isNotificationRequired == true

        // When the current KKM requires notification, NOT is replaced by EMAIL and written back to
        // the refund.
        if (isNotificationRequired && clientNotificationType == DMEnums.ClientNotificationType.NOT) {
            clientNotificationType = DMEnums.ClientNotificationType.EMAIL
            viewModel.currentDeliveryRefund.clientNotificationType = clientNotificationType
        }

        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setEnum(clientNotificationType)

        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(
                DMArrays.getClientNotificationTypeArray(false)[clientNotificationType.value]
            )
    }
}

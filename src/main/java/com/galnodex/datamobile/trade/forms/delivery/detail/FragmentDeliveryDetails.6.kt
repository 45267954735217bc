package com.galnodex.datamobile.trade.forms.delivery.detail

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.ProgressBar
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMCancelRowInDelivery
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Delivery detail screen. Scanned marking codes are attached to delivery rows here, and rows can
 * be cancelled through a reason dialog. Every launch call runs in this fragment's own coroutine
 * scope.
 */
class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private lateinit var viewModel: DeliveryDetailsViewModel
    private lateinit var deliveryActivity: ActivityDeliveryOrder

    private var isCanScan = false

    private fun onEnterCommentResult(requestKey: String?, bundleKey: String?) {
        launch {
            enterCommentAsync(requestKey)
        }
    }

    private fun showCancelRow(deliveryDetail: DeliveryDetail) {
        try {
            val listReasons = deliveryActivity.listDeliveryReasonsCancel
            if (listReasons.isNullOrEmpty()) {
                Utils.showError(getString(R.string.res_error_reason_cancel_empty))
                return
            }

            val art = viewModel.getArtByServerID(deliveryDetail.artChar.artServerID)

            // если не маркировка
            if (art?.isMarked ?: 0 <= 0) {
                // Elvis binds tighter than the comparison, so this branch runs when the article is
                // not found or isMarked is zero or less.
                val dialog = DMCancelRowInDelivery.newInstance(deliveryDetail, listReasons)
                dialog.setDialogChangeCountDeliveryItemListener { selectedReason, posDetail, enteredCount, cancelComment ->
                    launch {
                        processCancelRow(posDetail, enteredCount, selectedReason, cancelComment)
                    }
                }
                dialog.show(fragmentManager, "DIALOG_CANCEL_ROW")
            } else {
                // Если маркировка
                val dialog: DMCancelRowInDelivery

                val markedDetailItems = viewModel.getDetailBarcodesListByDetailRowId(deliveryDetail.innerID)

                // If every unit already has a mark, the dialog gets qty as both values. Otherwise
                // it gets only the unmarked remainder. For example, qty 5 with 3 marks gives 2.
                if (deliveryDetail.qty == markedDetailItems.size.toDouble()) {
                    dialog = DMCancelRowInDelivery.newInstanceMarked(deliveryDetail, listReasons, deliveryDetail.qty, deliveryDetail.qty)
                } else {
                    val remainingQty = deliveryDetail.qty - markedDetailItems.size.toDouble()
                    dialog = DMCancelRowInDelivery.newInstanceMarked(deliveryDetail, listReasons, remainingQty)
                }

                dialog.setDialogChangeCountDeliveryItemListener { selectedReason, posDetail, enteredCount, cancelComment ->
                    val newAutoInt = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetails) + 1
                    // Если пытаемся отменить все позиции
                    if (posDetail.qty - markedDetailItems.size.toDouble() == 0.0) {
                        // Every unit of the row carries a mark, so the whole marked row is
                        // cancelled together with the marks read when the dialog opened.
                        launch {
                            processCancelMarkedRow(
                                posDetail,
                                enteredCount,
                                selectedReason,
                                cancelComment,
                                newAutoInt,
                                markedDetailItems
                            )
                        }
                    } else {
                        // Only units without a mark can be cancelled by count. With qty 5 and 3
                        // marks, entering 3 is rejected and 2 is accepted.
                        if (enteredCount > (posDetail.qty - markedDetailItems.size.toDouble())) {
                            Utils.showError("Количество позиций для отмены не может превышать количество позиций без КМ")
                            return@setDialogChangeCountDeliveryItemListener
                        }
                        launch {
                            // newAutoInt is computed when the dialog returns, as the last
                            // autoincrement id of the details table plus one.
                            processCancelCount(posDetail, enteredCount, selectedReason, cancelComment, newAutoInt)
                        }
                    }
                }
                dialog.show(fragmentManager, "DIALOG_CANCEL_MARKED_ROW")
            }
        } catch (ex: Exception) {
            // Any failure while building the dialog is shown to the user instead of leaving the
            // screen.
            ex.printStackTrace(); Utils.showError(
                getString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns true only when it closed the open end drawer. Otherwise back handling is left to
        // the caller.
        if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder) != null) {
            if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)?.isDrawerOpen(GravityCompat.END) == true) {
                view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)?.closeDrawer(GravityCompat.END)
                return true
            }
        }
        return false
    }

    private fun getDeliveryDetailsBarcodeById(
        deliveryDetailId: Int, deliveryDetailServerId: Int = 0,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz,
    ): DeliveryDetailsBarcode {
        val barcodeRaw = barcodeArgs.barcodeRaw
        val barcode = barcodeArgs.barcode
        val barcodeKM = kiz.fullBarcode
        val keyValueCodes = viewModel.parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)
        // The raw scan is stored as barcode, the processed barcode as goodsCode, and the GS1 tags
        // parsed from the raw scan are kept alongside.
        return DeliveryDetailsBarcode(
            deliveryDetailInnerID = deliveryDetailId,
            deliveryDetailServerID = deliveryDetailServerId,
            barcode = barcodeRaw,
            goodsCode = barcode,
            barcodeKM = barcodeKM,
            jsonKeyCodeValues = keyValueCodes,
        )
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null) return

        if (!isCanScan) {
            Utils.showSnackbar(getString(R.string.res_error_scan_not_need))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }
        // The progress bar is shown only after the scan gate passes. Every return below hides it
        // again.
        view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
            View.VISIBLE

        val barcode = barcodeArgs.barcode
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcode)

        if (marking == null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // Список ранее отсканированных в ТСД КМ
        val markedItems: List<DocScanMarkedItem> = viewModel.getDocScanMarkedItems()
        val parsedKM = Kiz(marking.parseBarcode())

        // проверка уже отсканированности
        var isFound = false
        // The first match anywhere stops both loops. A code already scanned under any article is
        // rejected.
        for (it in markedItems) {
            for (dm in it.dataMatrixList) {
                if (dm.isBarcodeEquals(barcodeArgs, parsedKM)) {
                    isFound = true
                    break
                }
            }
            if (isFound) {
                break
            }
        }
        if (isFound) {
            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
            SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // Поиск ArtChar
        val foundsArtChars: List<ArtChar> = viewModel.getArtCharsByBarcode(parsedKM.ean)

        if (foundsArtChars.isEmpty()) {
            // With no article for this EAN, the user picks one by hand instead of getting an
            // error.
            showDialogSelectArtChar(markedItems, barcodeArgs, parsedKM)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // отберем среди найденных ТОВАРОВ только маркированные
        // если это маркированные, то ok, иначе - ошибка
        val tempList = arrayListOf<ArtChar>()
        for (foundsArtChar in foundsArtChars) {

            // Ищем в справочнике Art
            val dbArt = viewModel.getArtByServerID(foundsArtChar.artServerID)
            // A missing article counts as isMarked 0, so it is never kept as a marked candidate.
            if (dbArt?.isMarked ?: 0 > 0) {
                tempList.add(foundsArtChar)
            }
        }
        if (tempList.isEmpty()) {
            Utils.showSnackbar(getString(R.string.res_action_artchar_not_ismarked))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // поиск позиций с совпадающим артикулом и свободные места под этот артикул в документе
        // либо такой позиции вообще нет
        // либо она уже полностью заполнена КМ
        for (i in tempList.size - 1 downTo 0) {
            // Выбираем отсканированные КМ с совпадающим ArtServerId
            val filteredMarkedItems =
                markedItems.firstOrNull { it.artChar.artServerID == tempList[i].artServerID }
            // The loop runs from the end so that removeAt does not shift the indices still to
            // visit. An article with no earlier scanned item in markedItems is dropped.
            if (filteredMarkedItems == null) {
                tempList.removeAt(i)
                continue
            }

            // Выбираем позиции документа с совпадающим Artserverid
            val docItems =
                viewModel.getDeliveryDetailByArtChar(deliveryActivity.deliveryDetails, tempList[i])
            // если есть позиция с таким ArtServerID, то смотрим, есть ли свободные места под КМ
            if (filteredMarkedItems.dataMatrixList.size >= (docItems?.qty ?: 0.0)) {
                // A row is full once its scanned marks reach its qty. With qty 4 and 4 marks it is
                // dropped. With no matching row, qty counts as 0.0, so the article is always
                // dropped.
                tempList.removeAt(i)
                continue
            }
        }

        // Если не осталось артикулов - то "В документе отсутствуют позиции, требующие сканирования данного КМ"
        if (tempList.isEmpty()) {
            Utils.showSnackbar("В документе отсутствуют позиции, требующие сканирования данного КМ")
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // если сошлось с 1, то ok
        // если сошлось с несколькоми, то выбираем первый
        val arrCheckedArtChar = tempList.first()
        val docDetail =
            viewModel.getDeliveryDetailByArtChar(deliveryActivity.deliveryDetails, arrCheckedArtChar)
        val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
            deliveryDetailId = docDetail?.innerID ?: 0, deliveryDetailServerId = docDetail?.serverID
                ?: 0, barcodeArgs, parsedKM
        )
        viewModel.insertScannedBarcode(deliveryDetailsBarcode)
        // The list is refreshed only after the insert, so the new mark shows in its row's count.
        updateContent()

        view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility = View.GONE
    }
}

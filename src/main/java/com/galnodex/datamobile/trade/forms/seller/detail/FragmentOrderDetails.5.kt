package com.galnodex.datamobile.trade.forms.seller.detail

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SoundType
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FragmentOrderDetails : DMFiscalInteractionFragment(), CoroutineScope, OnDocDataChanged {

    private var dlSellerOrder: DrawerLayout? = null
    private lateinit var llSellerOrderItemsBottomBar: LinearLayout
    private lateinit var pgSellerOrderItemsState: ProgressBar
    private lateinit var rvSellerOrderItems: RecyclerView
    private lateinit var tvSellerOrderItemsState: TextView

    private var showEanDialogAgain = false
    private var isShowEanDialog = false

    private var scannedKM: String = ""
    private var scannedEan: String = ""

    // region Construction
    private val interactor: SellerOrderDetailsInteractor =
            SellerOrderDetailsInteractor()
    // endregion

    // region Overrides

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press while the end drawer is open, so it closes the
        // drawer instead of leaving the screen.
        if (dlSellerOrder?.isDrawerOpen(GravityCompat.END) == true) {
            dlSellerOrder?.closeDrawer(GravityCompat.END)
            return true
        }
        return false
    }

    // endregion

    // region User Events

    private fun checkDrawerAction() {
        dlSellerOrder?.let { dl ->
            if (dl.isDrawerOpen(GravityCompat.END)) {
                dl.closeDrawer(GravityCompat.END)
            } else {
                dl.openDrawer(GravityCompat.END)
            }
        }
    }

    /**
     * Событие сканирования любого штрихкода
     *
     * @param barcodeArgs [BarcodeArgs]
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        // A failed EAN scan after a stored marking code sets showEanDialogAgain, so the next scan
        // takes the else branch, which reopens the EAN dialog before handling it.
        if (!showEanDialogAgain) {
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            if (marking != null) {
                val kiz = Kiz(marking.parseBarcode())


                // A marking code already on a row of this order is rejected before any lookup;
                // with no order loaded, the id falls back to 0.
                if (interactor.getRowExistByOrderIDAndBarcode(orderActivity.order?.innerID
                                ?: 0,
                                barcodeArgs.barcode)) {
                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    return
                }
                // Если считали КиЗ
                // - Ищем по ЕАН
                // - - Если найден, то добавляем, иначе показываем диалог для считывания ЕАН соответствующей позиции
                val artChars = getArtCharsByBarcode(kiz.ean)
                if (artChars.isNotEmpty()) {
                    // Narrows the candidates to those whose name contains the code's MRC text; an
                    // empty MRC never matches, so the choice falls to the branches below.
                    val list: List<ArtChar> = artChars.filter {
                        ("${it.name}").contains(kiz.stringMrc) && kiz.stringMrc != ""
                    }
                    if (list.isNotEmpty()) {
                        // The first MRC match is added; a null coef counts as 1.0.
                        onSelectedToAddOrderPosition(list[0], artChars[0].coef ?: 1.0, barcodeArgs)
                    } else {
                        if (artChars.size > 1) {
                            showDialogSelectArtChar(artChars, barcodeArgs)
                        } else
                            onSelectedToAddOrderPosition(artChars[0], artChars[0].coef ?: 1.0, barcodeArgs)
                    }
                } else {
                    // Если свойства по ШК не найдены, то мы сохраняем КиЗ, который считали, а самим ШК заденим ЕАН вручную
                    scannedKM = barcodeArgs.barcode
                    // No article matched the code's EAN: the marking code is kept in scannedKM,
                    // and the next plain barcode scan supplies the EAN.
                    showScanEanDialog()
                }

            } else {
                val artChars = getArtCharsByBarcode(barcodeArgs.barcode)
                var unsertBarcode = BarcodeArgs(barcodeArgs.barcode)
                if (artChars.isNotEmpty()) {
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        scannedEan = barcodeArgs.barcode
                        // The row is stored under the marking code, not the EAN just scanned;
                        // clearing scannedKM pairs the stored code with this one EAN only.
                        unsertBarcode = BarcodeArgs(scannedKM)
                        scannedKM = ""
                    }
                    if (artChars.size > 1) {
                        showDialogSelectArtChar(artChars, unsertBarcode)
                    } else
                        onSelectedToAddOrderPosition(artChars[0], artChars[0].coef
                                ?: 1.0, unsertBarcode)
                } else {
                    Utils.showSnackbarWithDetails(getParentActivity(),
                            getString(R.string.res_error_barcode_not_found),
                            String.format(getString(R.string.res_art_char_not_found_by_barcode),
                                    barcodeArgs.barcode))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    // scannedKM is kept so the next scan, after the EAN dialog reopens, can still
                    // be paired with it.
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        showEanDialogAgain = true
                    }
                }
            }
        } else {
            // The flag is cleared first so only one retry follows each failed scan; the dialog is
            // shown before this scan is processed.
            showEanDialogAgain = false
            //Если первая сканкерова не подошла, вызываем дилог еще раз
            showScanEanDialog()
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            if (marking != null) {
                val kiz = Kiz(marking.parseBarcode())
                val artChars = getArtCharByBarcode(kiz.ean)

                // This check covers the whole document by its inner id, not only the rows matched
                // by barcode as in the first branch.
                if (interactor.isKmAlreadyScanned(orderActivity.orderInnerID, barcodeArgs.barcode)) {
                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned_in_doc))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    return
                }
                if (artChars != null) {
                    // A marking code always adds quantity 1.0, whatever the article's coef.
                    onSelectedToAddOrderPosition(artChars, 1.0, barcodeArgs)
                    isShowEanDialog = false
                } else {
                    // Если свойства по ШК не найдены, то мы сохраняем КиЗ, который считали, а самим ШК заденим ЕАН вручную
                    scannedKM = barcodeArgs.barcode
                    showScanEanDialog()
                }

            } else {
                val artChars = getArtCharByBarcode(barcodeArgs.barcode)
                if (artChars != null) {
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        val unsertBarcode = BarcodeArgs(scannedKM)
                        scannedKM = ""
                        onSelectedToAddOrderPosition(artChars, artChars.coef
                                ?: 1.0, unsertBarcode)
                    } else
                        onSelectedToAddOrderPosition(artChars, artChars.coef ?: 1.0, barcodeArgs)
                } else {
                    Utils.showSnackbarWithDetails(getParentActivity(),
                            getString(R.string.res_error_barcode_not_found),
                            String.format(getString(R.string.res_art_char_not_found_by_barcode),
                                    barcodeArgs.barcode))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    // Set even when no marking code is pending, so any failed scan here leads to
                    // another EAN dialog.
                    showEanDialogAgain = true
                }
            }
        }
    }

    // endregion

    // region Private Methods
    override fun updateContent() {
        // Shows the progress state while loadContent runs; setContent then picks the list or the
        // empty state.
        pgSellerOrderItemsState.visibility = View.VISIBLE
        tvSellerOrderItemsState.visibility = View.VISIBLE
        rvSellerOrderItems.visibility = View.GONE
        tvSellerOrderItemsState.text = getString(R.string.res_state_get_order_items)
        loadContent()
        pgSellerOrderItemsState.visibility = View.GONE
        setContent()
    }

    /**
     * Диалог добавление нового номенклатурной позиции в заказ
     */
    private fun showDialogSelectArtChar(
            artChars: List<ArtChar>,
            barcodeArgs: BarcodeArgs
    ) {
        try {
            val artCharNames = ArrayList<String>()
            for (artChar in artChars) {
                artCharNames.add(artChar.name)
            }
            val dialog = DMNewListDialog.createInstance(context,
                    getString(R.string.res_dialog_choice_artchar),
                    artCharNames.toTypedArray(),
                    0,
                    { _, position ->
                        onSelectedToAddOrderPosition(artChars[position],
                                artChars[position].coef ?: 1.0,
                                barcodeArgs)
                    },
                    false)
            with(dialog) {
                // Outside touches do not dismiss the dialog, so it closes only through its own
                // controls.
                setCanceledOnTouchOutside(false)
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    override fun setContent() {
        try {
            // A null or empty list shows the empty-state text and hides both the list and the
            // bottom bar.
            if (orderActivity.orderDetails.isNullOrEmpty()) {
                tvSellerOrderItemsState.visibility = View.VISIBLE
                rvSellerOrderItems.visibility = View.GONE
                llSellerOrderItemsBottomBar.visibility = View.GONE
                tvSellerOrderItemsState.text = getString(R.string.res_state_order_items_is_empty)
            } else {
                rvSellerOrderItems.visibility = View.VISIBLE
                llSellerOrderItemsBottomBar.visibility = View.VISIBLE
                tvSellerOrderItemsState.visibility = View.GONE
                // Reached only when orderDetails was found non-empty just above.
                mAdapter.updateList(rvSellerOrderItems, orderActivity.orderDetails!!)
            }
            // The order total is refreshed in both the empty and non-empty cases.
            updateUISumOfOrder()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_order_items), e.message)
        }
    }

    // endregion
    // region Implemented Methods
    override fun onSelectedToAddOrderPosition(
            artChar: ArtChar,
            qty: Double,
            barcode: BarcodeArgs?
    ) {
        // The sale price is used when Utils.isPriceSale accepts the price; a missing price counts
        // as 0.
        val price = when (Utils.isPriceSale(artChar.price)) {
            true -> artChar.price?.priceSaleValue
            else -> artChar.price?.priceValue
        } ?: .0

        // A user allowed to change prices is asked for a price when it is zero or less and the
        // article is not yet in the order; nothing is added until that dialog finishes.
        if ((Core.currentUser?.isCanChangePrice ?: false) && price <= .0
                && (orderActivity.orderDetails?.firstOrNull { it.artChar == artChar } == null)) {
            showDialogChangePrice(null, artChar, qty, price, barcode)
            return
        }
        // The list is reloaded only when the add-or-change step reports a change.
        launch {
            val isUpdate = addOrChangeItemCoroutine(artChar, qty, price, barcode)
            if (isUpdate) {
                updateContent()
            }
        }
    }

    // endregion
}

package com.galnodex.datamobile.trade.forms.seller.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderRefundItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This part of FragmentOrderRefundDetails handles activity results, barcode scanning,
// the side drawer, the refund items list and adding positions to the refund.
// Members used here and declared in other parts:
//   internal val rvOrderRefundItems: RecyclerView
//   val orderActivity: ActivityOrderRefund
//   private fun showWaiting(s: String?, s1: String?, s2: String?, s3: String?)
//   private fun setUIPartner(mPartner: Partner)
//   private suspend fun addRefundDetail(artChar: ArtChar, qty: Double, barcodeArgs: BarcodeArgs?): Boolean
//   private suspend fun setRefundDetails(items: ArrayList<DocRefundChoicedItem>): Boolean
//   fun updateContent()
//   fun showListItemMenu(view: View, position: Int)
//   private suspend fun updateOrderRefundPartner(mPartner: Partner): Boolean
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    private var dlOrderRefund: DrawerLayout? = null
    private lateinit var mAdapterOrderRefundItems: AdapterOrderRefundItems
    internal val interactor = SellerOrderRefundDetailsInteractor()
    private var isCoroutineCanceled: Boolean = false

    /**
     * Returns true only when the press is consumed by closing the open end drawer. Otherwise false
     * lets the host handle back.
     */
    override fun onBackPressed(): Boolean {
        if (dlOrderRefund != null && dlOrderRefund!!.isDrawerOpen(Gravity.END)) {
            dlOrderRefund!!.closeDrawer(Gravity.END)
            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART) {
            if (resultCode == Activity.RESULT_OK) {
                launch {
                    // The flag is read when the coroutine runs, not when the result arrives. If it
                    // is set in between, the chosen items are dropped.
                    if (!isCoroutineCanceled) {
                        data
                            ?.getParcelableArrayListExtra<DocRefundChoicedItem>(
                                Core.INTENT_DOC_REFUND_CHOICES_ART
                            )
                            ?.let {
                                // A missing intent or extra skips both calls. updateContent runs
                                // whatever setRefundDetails returns.
                                setRefundDetails(it)
                                updateContent()
                            }
                    }
                }
            }
        } else if (requestCode == Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER && resultCode == Activity.RESULT_OK) {
            // If the result carries no partner, an empty Partner() is sent to the update in its
            // place.
            val mPartner = data?.getParcelableExtra<Partner>(
                Core.INTENT_PARTNER_OBJECT
            ) ?: Partner()

            launch {
                if (!isCoroutineCanceled) {
                    // The activity's refund and the screen change only when the update reports
                    // success. After a failed update they keep the previous partner.
                    if (updateOrderRefundPartner(mPartner)) {
                        orderActivity.orderRefund?.partner = mPartner
                        setUIPartner(mPartner)
                        Utils.showSnackbar(
                            Utils.getResourcesString(
                                R.string.res_update_success
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        // A null scan is ignored without any message or sound.
        if (barcodeArgs == null) return

        // A barcode that MarkingLocator recognises as marking must first match an item of this
        // refund's order by its full code. Only then is the article resolved, by the EAN parsed
        // from the code. Other barcodes go straight to the article lookup.
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
        if (marking != null) {
            val orderRefundItem = interactor.getByOrderRefundIDAndDataMatrix(
                orderActivity.orderRefund?.order?.innerID ?: 0, barcodeArgs.barcode
            )
            if (orderRefundItem != null) {
                val artChar =
                    getArtCharByBarcode(Kiz(marking.parseBarcode()).ean)

                if (artChar != null) {
                    // An article with no coef is added with quantity 1.0.
                    onSelectedToAddOrderPosition(artChar, artChar.coef ?: 1.0, barcodeArgs)
                } else {
                    Utils.showSnackbarWithDetails(
                        parentActivity as Context,
                        Utils.getResourcesString(R.string.res_error_barcode_not_found),
                        String.format(
                            Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                            barcodeArgs.barcode
                        )
                    )
                    SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                }
            } else {
                Utils.showSnackbarWithDetails(
                    parentActivity as Context,
                    Utils.getResourcesString(R.string.res_error_barcode_not_found),
                    String.format(
                        Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                        barcodeArgs.barcode
                    )
                )
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            }
        } else {
            val artChar = getArtCharByBarcode(barcodeArgs.barcode)

            if (artChar != null) {
                onSelectedToAddOrderPosition(artChar, artChar.coef ?: 1.0, barcodeArgs)
            } else {
                Utils.showSnackbarWithDetails(
                    parentActivity as Context,
                    Utils.getResourcesString(R.string.res_error_barcode_not_found),
                    String.format(
                        Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                        barcodeArgs.barcode
                    )
                )
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            }
        }
    }

    private fun getArtCharByBarcode(barcode: String): ArtChar? {
        var artChar: ArtChar? = null
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_search_art),
            Utils.getResourcesString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        // Lookup exceptions are printed and end as null. Callers then report the barcode as not
        // found.
        try {
            artChar = interactor.getArtCharByBarcode(barcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return artChar
    }

    fun onSelectedToAddOrderPosition(
        artChar: ArtChar, qty: Double
        ,
        barcode: BarcodeArgs?
    ) {
        val price = if (Utils.isPriceSale(artChar.price))
            artChar.price?.priceSaleValue
        else
            artChar.price?.priceValue

        price?.toDouble()

        orderActivity.orderRefundDetails?.let {
            for (position in it) {
                position.artChar.equals(artChar)
            }
        }

        launch {
            // The list is refreshed only when the position was actually added.
            if (addRefundDetail(artChar, qty, barcode)) {
                updateContent()
            }
        }
    }

    /**
     * This does nothing until the drawer is bound. After that, each call flips the end drawer
     * between open and closed.
     */
    private fun checkDrawerAction() {
        if (dlOrderRefund == null) return

        if (dlOrderRefund!!.isDrawerOpen(Gravity.END))
            dlOrderRefund!!.closeDrawer(Gravity.END)
        else
            dlOrderRefund!!.openDrawer(Gravity.END)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rvOrderPositionsLayoutManager =
            LinearLayoutManager(parentActivity as Context, RecyclerView.VERTICAL, false)

        // The list is wired here, once the activity exists. orderActivity.orderRefundDetails must
        // already be non-null, or the adapter creation throws.
        rvOrderRefundItems!!.layoutManager = rvOrderPositionsLayoutManager
        mAdapterOrderRefundItems =
            AdapterOrderRefundItems(
                orderActivity,
                orderActivity.orderRefundDetails!!
            )

        rvOrderRefundItems!!.adapter = mAdapterOrderRefundItems

        // Menu requests pass the tapped view and its adapter position through to showListItemMenu.
        mAdapterOrderRefundItems.setOnListItemShowMenuListener { mView, position ->
            showListItemMenu(mView, position)
        }

        updateContent()
    }
}

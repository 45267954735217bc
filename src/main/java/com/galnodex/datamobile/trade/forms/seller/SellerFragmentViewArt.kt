/*
 * Seller version of the art detail view. Its action button checks the chosen quantity against the
 * available rest. In choice mode it then returns the selection to the calling activity as a result
 * and closes it. Plus and minus clicks are overridden with empty bodies, so they add no seller
 * behaviour. The companion open builds the argument bundle and picks the seller or base fragment
 * class by app mode.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt

class SellerFragmentViewArt : FragmentViewArt() {

    override fun minusClicked(countChange: Double, currentCount: Double) {
    }

    override fun plusClicked(countChange: Double, currentCount: Double) {
    }

    override fun btnActionClicked() {
        // Reject a quantity above the available rest when rest checking is enabled
        if (currentChar!!.subjectType == DMEnums.SubjectType.ART) {
            val count = pmvViewArt.count
            // Example: count 5 and availableCount 3 with CHECK_RESTS on shows the error with 3
            // formatted into it and stops; with CHECK_RESTS off the same quantity goes through.
            if (count > currentChar!!.availableCount && Settings.CHECK_RESTS) {
                Utils.showError(
                    String.format(
                        Utils.getResourcesString(R.string.res_incorrect_qty_on_select_art),
                        Utils.formatDouble(currentChar!!.availableCount)
                    )
                )
                return
            }
        }
        when (currentViewType) {
            DMEnums.ViewArtsType.Choice -> {
                val intent = Intent()
                intent.putExtra(Core.INTENT_COUNT_ART_CHAR, pmvViewArt.count)
                // The current search text goes back under "ART_FILTER", the key
                // SellerFragmentArtsWithCategories reads from its arguments.
                intent.putExtra("ART_FILTER", parentActivity.searchView.query.toString())
                // For a part of a complex art, only the parent and part IDs and the order detail
                // ID are returned; otherwise the whole currentChar object is.
                if (complexArtCharParentID > 0) {
                    intent.putExtra(Core.INTENT_PARENT_COMPLEX_ART_CHAR_SERVER_ID, complexArtCharParentID)
                    intent.putExtra(Core.INTENT_COMPLEX_ART_CHAR_SERVER_ID, currentChar!!.serverID)
                    intent.putExtra(Core.BUNDLE_ORDER_DETAIL_ID, orderDetailID)
                } else {
                    intent.putExtra(Core.INTENT_ART_CHAR_OBJECT, currentChar)
                }
                // The result is set before finish so that the caller receives RESULT_OK together
                // with this intent.
                parentActivity.setResult(Activity.RESULT_OK, intent)
                parentActivity.finish()
            }
            else -> {}
        }
    }

    companion object {
        fun open(
            parentActivity: DMBaseFragmentActivity,
            artID: Int,
            artCharID: Int,
            showType: DMEnums.ViewArtsType,
            mode:DMEnums.CurrentAppMode = DMEnums.CurrentAppMode.UNKNOWN,
        ) {
            val bundle = Bundle().apply {
                putInt(Core.BUNDLE_ART_CHAR_SERVER_ID, artCharID)
                putInt(Core.BUNDLE_ART_SERVER_ID, artID)
                putSerializable(Core.BUNDLE_VIEW_ARTS_TYPE, showType)
            }

            // Only SELLER creates SellerFragmentViewArt; the default UNKNOWN and every other mode
            // fall back to the base FragmentViewArt.
            when(mode){
                DMEnums.CurrentAppMode.SELLER -> {
                    parentActivity.setFragment(
                        SellerFragmentViewArt(), bundle, parentActivity.TAG_FRAGMENT,
                        true
                    )
                }
                else -> {
                    parentActivity.setFragment(
                        FragmentViewArt(), bundle, parentActivity.TAG_FRAGMENT,
                        true
                    )
                }
            }

        }
    }

}

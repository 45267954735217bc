/*
 * Seller version of the arts-with-categories screen: it sets what the toolbar navigation button
 * does, applies a search filter passed in the fragment arguments, and opens the card of a tapped
 * art char. The navigation listener reads currentFormState and currentViewType when it is clicked,
 * so it follows the state the base class holds at that moment.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.forms.common.FragmentArtsWithCategories
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.common.MainActivity

class SellerFragmentArtsWithCategories : FragmentArtsWithCategories() {

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Set before the listener and super call; the cast throws if the host is not a
        // DMBaseFragmentActivity.
        parentActivity = activity as DMBaseFragmentActivity
        setToolbarNavigationOnClickListener {
            when (currentFormState) {
                // While arts are listed, the button goes back to the category list instead of
                // leaving the screen.
                FragmentArtsWithCategories.FormState.ShowArts -> showArtCategoriesView()
                else -> {
                    when (currentViewType) {
                        DMEnums.ViewArtsType.Choice -> parentActivity.onBackPressed()
                        else -> (parentActivity as MainActivity).toggleDrawer()
                    }
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFilterValueFromArgument()
    }

    // Applies the filter passed in the arguments to the search view
    fun setFilterValueFromArgument() {
        // Reads the same "ART_FILTER" key that SellerFragmentViewArt puts into its result intent.
        val filterValue = arguments.getString("ART_FILTER", "")
        if (filterValue.isEmpty()) return
        // Passing true submits the query, so the search view's submit handling runs as if the user
        // had pressed search.
        parentActivity.searchView.setQuery(filterValue, true)
    }

    override fun openArtCard(position: Int) {
        // A null list, an out-of-range position or a pair whose first element is null opens
        // nothing.
        val artCharPair = artChars?.getOrNull(position) ?: return
        val artChar = artCharPair.first ?: return
        // A positive complexArtCharParentID means a part of a complex art is being chosen; 0 or
        // less takes the ordinary path.
        if (complexArtCharParentID > 0) {
            FragmentViewArt.openChoiceComplex(
                parentActivity, artChar.artServerID, artChar.serverID, orderDetailID, complexArtCharParentID
            )
        } else
            FragmentViewArt.open(
                parentActivity, artChar.artServerID, artChar.serverID, currentViewType,
                DMEnums.CurrentAppMode.SELLER
            )
    }

}

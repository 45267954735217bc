/*
 * Adapts the shared arts-with-categories list for delivery. It decides what the toolbar navigation
 * button does in each state and opens an item card in SELLER mode. The host activity is cast to
 * DMBaseFragmentActivity, and in one case to MainActivity.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.forms.common.FragmentArtsWithCategories
import com.galnodex.datamobile.trade.forms.common.FragmentViewArt
import com.galnodex.datamobile.trade.forms.common.MainActivity

class DeliveryFragmentArtsWithCategories : FragmentArtsWithCategories() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assigned before the listener is registered, because the listener calls into it.
        parentActivity = activity as DMBaseFragmentActivity
        setToolbarNavigationOnClickListener {
            // Checked in order. With items shown, it returns to categories. Otherwise, in Choice
            // view, it acts as back. In any other case it toggles the drawer, which needs a
            // MainActivity host.
            when {
                currentFormState == FragmentArtsWithCategories.FormState.ShowArts -> showArtCategoriesView()
                currentViewType == DMEnums.ViewArtsType.Choice -> parentActivity.onBackPressed()
                else -> (parentActivity as MainActivity).toggleDrawer()
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * position indexes artChars, which must already be loaded, and the pair's first value supplies
     * both IDs.
     */
    override fun openArtCard(position: Int) {
        FragmentViewArt.open(
            parentActivity,
            artChars!![position].first.artServerID,
            artChars!![position].first.serverID,
            currentViewType,
            DMEnums.CurrentAppMode.SELLER
        )
    }

}

/*
 * Shows a seller's orders as two swipeable tabs, current and finished, each backed by its own
 * child list fragment. onCreateView inflates the layout and sets up the toolbar, then connects a
 * pager adapter to the ViewPager and the TabLayout. A tab listener swaps the toolbar menu for the
 * selected tab. Toolbar menu clicks and activity results go on to the fragment of the selected
 * tab, which the adapter caches in this class's two fields.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils

class FragmentOrders : DMBaseFragment() {

    private lateinit var vpSellerOrders: ViewPager
    private lateinit var tlSellerOrders: TabLayout
    private lateinit var orderTabsAdapter: OrderTabsAdapter

    /**
     * Filled lazily by the adapter's getItem for position 1 and stays null until that position is
     * first requested.
     */
    internal var mFragmentOrdersListFinished: FragmentOrdersListFinished? = null
    /**
     * Filled lazily by the adapter's getItem for position 0 and stays null until that position is
     * first requested.
     */
    internal var fragmentOrdersListCurrent: FragmentOrdersListCurrent? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater!!.inflate(R.layout.seller_fragment_orders, container, false)

        tlSellerOrders = view.findViewById(R.id.tlSellerOrders) as TabLayout
        vpSellerOrders = view.findViewById(R.id.vpSellerOrders) as ViewPager

        setBarElevation(0)

        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.seller_sidebar_main_operations_order),
            null,
            R.menu.toolbar_current_orders,
            R.mipmap.ic_menu_white
        )

        // Forward toolbar menu clicks to the fragment of the selected tab
        setToolbarOnMenuItemClickListener { item ->
            if (((orderTabsAdapter.getItem(tlSellerOrders.selectedTabPosition) as DMBaseFragment).toolbarOnMenuItemClickListener != null)) {
                ((orderTabsAdapter.getItem(tlSellerOrders.selectedTabPosition) as DMBaseFragment)
                    .toolbarOnMenuItemClickListener!!.onMenuItemClick(item))
            } else {
                // Reports the click as unhandled when the selected tab's fragment has no listener
                // of its own.
                false
            }
        }

        // The menu listener above reads this lateinit adapter, so a menu click before this
        // assignment would throw.
        orderTabsAdapter = OrderTabsAdapter(getChildFragmentManager())
        vpSellerOrders.setAdapter(orderTabsAdapter)

        tlSellerOrders.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // Position 0 gets the current-orders menu and any other position gets the
            // finished-orders menu. The title and the navigation icon are the same for both.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0)
                    getParentActivity().initToolbar(
                        Utils.getResourcesString(R.string.seller_sidebar_main_operations_order),
                        null,
                        R.menu.toolbar_current_orders,
                        R.mipmap.ic_menu_white
                    )
                else
                    getParentActivity().initToolbar(
                        Utils.getResourcesString(R.string.seller_sidebar_main_operations_order),
                        null,
                        R.menu.toolbar_finished_orders,
                        R.mipmap.ic_menu_white
                    )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Builds the tabs from the adapter's count and page titles. The getTabAt calls below
        // depend on this having run first.
        tlSellerOrders.setupWithViewPager(vpSellerOrders)

        // The custom views replace the default labels and use their own strings, not the adapter's
        // page titles. Any exception here, including a missing tab hitting !!, is only printed.
        try {
            val t1 = tlSellerOrders.getTabAt(0)
            val t2 = tlSellerOrders.getTabAt(1)
            t1!!.customView = getTabView(Utils.getResourcesString(R.string.delivery_refunds_tab_current))
            t2!!.customView = getTabView(Utils.getResourcesString(R.string.delivery_refunds_tab_closed))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // getItem returns null only for positions other than 0 and 1. One case is -1, which
        // selectedTabPosition gives when no tab is selected, so then the result is not forwarded.
        if (orderTabsAdapter.getItem(tlSellerOrders.selectedTabPosition) != null) {
            val f = orderTabsAdapter.getItem(tlSellerOrders.selectedTabPosition)
            f!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Holds no fragments of its own and reads and writes the outer fragment's cached fields.
     */
    inner class OrderTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Page titles indexed by position, so an index outside 0 and 1 passed to getPageTitle
         * throws.
         */
        private val tabs: Array<String>

        init {
            tabs = arrayOf<String>(
                Utils.getResourcesString(R.string.seller_orders_tab_current),
                Utils.getResourcesString(R.string.seller_orders_tab_closed)
            )
        }

        /**
         * Each position is resolved in this order: the cached field, then any matching fragment
         * already held by the child FragmentManager, then a new instance. This keeps the cached
         * field pointing at a fragment the manager already holds, when it holds one.
         */
        override fun getItem(index: Int): Fragment? {
            return when (index) {
                0 -> {
                    if (fragmentOrdersListCurrent == null) {
                        fragmentOrdersListCurrent = getChildFragmentManager().fragments
                            ?.filterIsInstance<FragmentOrdersListCurrent>()?.firstOrNull()
                            ?: FragmentOrdersListCurrent()
                    }
                    fragmentOrdersListCurrent
                }
                1 -> {
                    if (mFragmentOrdersListFinished == null) {
                        mFragmentOrdersListFinished = getChildFragmentManager().fragments
                            ?.filterIsInstance<FragmentOrdersListFinished>()?.firstOrNull()
                            ?: FragmentOrdersListFinished()
                    }
                    mFragmentOrdersListFinished
                }
                else -> {
                    null
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position]
        }

        override fun getCount(): Int {
            // Fixed at 2 to match the tabs array and the cases in getItem.
            return 2
        }
    }

    /**
     * Inflates the tab item layout with no parent and sets its title text. Returns null if
     * anything throws.
     */
    private fun getTabView(mTitle: String): View? {
        var v: View? = null
        try {
            val tabView = LayoutInflater.from(parentActivity as Context).inflate(R.layout.custom_tab_layout_item, null)
            val txtTitle = tabView.findViewById(R.id.txtCustomTabLayoutTitle) as TextView
            txtTitle.text = mTitle
            v = tabView
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return v
    }
}

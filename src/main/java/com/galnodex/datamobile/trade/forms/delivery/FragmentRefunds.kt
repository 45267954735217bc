/*
 * Shows refunds in two tabs, one for current refunds and one for closed ones, paged by a
 * ViewPager. The inner adapter creates each tab's fragment only when needed and keeps it in the
 * outer fields. instantiateItem then replaces those fields with whatever instance the
 * FragmentManager actually attached. onViewCreated sets up the toolbar, adapter and tab titles,
 * and toolbar menu clicks and activity results go to the fragment of the selected tab. Both
 * forwarding paths use orderTabsAdapter, so they can only work after onViewCreated has run.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils

import kotlinx.android.synthetic.main.delivery_fragment_refunds.*

class FragmentRefunds : DMBaseFragment() {
    // Null until getItem or instantiateItem handles position 0; afterwards getItem returns this
    // instance instead of creating another.
    var fragmentRefundsListCurrent: FragmentRefundsListCurrent? = null
    var fragmentRefundsListFinished: FragmentRefundsListFinished? = null

    // The tabs array sets both the page count (2) and the page titles, so positions 0 and 1 are
    // the only valid ones.
    inner class OrderTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val tabs: Array<String> = arrayOf(
            Utils.getResourcesString(R.string.delivery_refunds_tab_current),
            Utils.getResourcesString(R.string.delivery_refunds_tab_closed)
        )

        /**
         * Returns the cached fragment when there is one, so the repeated getItem calls from the
         * forwarding code reuse the same instance; any index other than 0 or 1 gives null.
         */
        override fun getItem(index: Int): Fragment? {
            return when (index) {
                0 -> { // Открываем фрагмент возвратов заказа в работе
                    if (fragmentRefundsListCurrent == null) {
                        fragmentRefundsListCurrent = FragmentRefundsListCurrent()
                    }
                    fragmentRefundsListCurrent
                }
                1 -> { // Открываем фрагмент возвратов закрытых заказов
                    if (fragmentRefundsListFinished == null) {
                        fragmentRefundsListFinished = FragmentRefundsListFinished()
                    }
                    fragmentRefundsListFinished
                }
                else -> null
            }
        }

        /**
         * After state restore, super may return a fragment the FragmentManager re-created rather
         * than the one from getItem; the safe cast stores that instance, or null if its type does
         * not match.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> fragmentRefundsListCurrent = fragment as? FragmentRefundsListCurrent
                1 -> fragmentRefundsListFinished = fragment as? FragmentRefundsListFinished
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
            return tabs[position]
        }

        override fun getCount(): Int {
            return tabs.size
        }
    }

    // Inflates without a parent; on any exception the error is logged and null is returned, which
    // leaves the tab without a custom view.
    private fun getTabView(title: String): View? {
        var view: View? = null
        try {
            val tabView = LayoutInflater.from(parentActivity)
                .inflate(R.layout.custom_tab_layout_item, null)
            val tabTextView = tabView.findViewById<TextView>(R.id.tvCustomDeliveryTabTitle)
            tabTextView.text = title
            view = tabView
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws NullPointerException if no inflater is passed.
        return inflater!!.inflate(R.layout.delivery_fragment_refunds, container, false)
    }

    private lateinit var orderTabsAdapter: OrderTabsAdapter

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero elevation removes the app bar shadow.
        parentActivity.setAppBarElevation(0)
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.delivery_sidebar_main_operations_refunds),
            null,
            R.menu.toolbar_empty,
            R.mipmap.ic_menu_white
        )

        // Передаём нажатие пункта меню фрагменту выбранной вкладки
        setToolbarOnMenuItemClickListener { item ->
            if ((orderTabsAdapter.getItem(tlDeliveryRefunds.selectedTabPosition) as DMBaseFragment).toolbarOnMenuItemClickListener != null) {
                (orderTabsAdapter.getItem(tlDeliveryRefunds.selectedTabPosition) as DMBaseFragment).toolbarOnMenuItemClickListener
                    .onMenuItemClick(item)
            } else {
                // Returning false reports the click as not handled when the selected tab's
                // fragment has no listener.
                false
            }
        }

        // childFragmentManager makes the tab fragments children of this fragment.
        orderTabsAdapter = OrderTabsAdapter(childFragmentManager)
        vpDeliveryRefunds.adapter = orderTabsAdapter
        // setupWithViewPager builds the tabs from the adapter's count and titles, so the tabs at
        // positions 0 and 1 exist for the code below.
        tlDeliveryRefunds.setupWithViewPager(vpDeliveryRefunds)

        // Даем табам названия
        try {
            // If either tab is missing, the !! below throws, the catch logs it, and the default
            // tab titles remain.
            val tabCurrent = tlDeliveryRefunds.getTabAt(0)
            val tabClosed = tlDeliveryRefunds.getTabAt(1)
            tabCurrent!!.customView = getTabView(Utils.getResourcesString(R.string.delivery_refunds_tab_current))
            tabClosed!!.customView = getTabView(Utils.getResourcesString(R.string.delivery_refunds_tab_closed))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result goes to the cached fragment for the selected position, for example
        // FragmentRefundsListCurrent when tab 0 is selected.
        if (orderTabsAdapter.getItem(tlDeliveryRefunds.selectedTabPosition) != null) {
            orderTabsAdapter.getItem(tlDeliveryRefunds.selectedTabPosition)!!
                .onActivityResult(requestCode, resultCode, data)
        }
    }
}

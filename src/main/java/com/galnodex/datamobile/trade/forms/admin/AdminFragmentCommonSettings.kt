/*
 * Shows a settings screen with four tabs: a ViewPager whose pages are child fragments built by
 * position in a FragmentStatePagerAdapter, with a TabLayout taking its tabs from that pager. The
 * adapter keeps a map from page position to the fragment it created, adding an entry in getItem
 * and removing it in destroyItem. When a page is selected, the listener looks up that position in
 * the map and asks the fragment to refresh through updateContent.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils

class AdminFragmentCommonSettings : DMBaseFragment() {

    private lateinit var tlAdminCommonSettings : TabLayout
    private lateinit var vpAdminCommonSettings : ViewPager
    private lateinit var mTabsAdapter: TabsAdapter

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        // The non-null assertion throws if the framework passes a null inflater.
        val view = inflater!!.inflate(R.layout.admin_fragment_common_settings, container, false)

        parentActivity.initToolbar(Utils.getResourcesString(R.string.admin_sidebar_settings_common), null, R.menu.toolbar_empty,
                R.mipmap.ic_menu_white)
        barElevation = 0

        tlAdminCommonSettings = view.findViewById<View>(R.id.tlAdminCommonSettings) as TabLayout
        vpAdminCommonSettings = view.findViewById<View>(R.id.vpAdminCommonSettings) as ViewPager

        // The child fragment manager makes this fragment the owner of the tab fragments, so they
        // live and die with this screen.
        mTabsAdapter = TabsAdapter(childFragmentManager)
        vpAdminCommonSettings.adapter = mTabsAdapter
        vpAdminCommonSettings.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The lookup gives null for any position that has no entry, for example one
                // already destroyed. In that case no refresh happens.
                val fragment = mTabsAdapter.cachedFragmentHashMap[position]
                fragment?.updateContent()
            }
        })
        // This runs after the adapter is attached because the tabs are built from the adapter's
        // getCount and getPageTitle.
        tlAdminCommonSettings.setupWithViewPager(vpAdminCommonSettings)

        return view
    }

    inner class TabsAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        val cachedFragmentHashMap = hashMapOf<Int, DMBaseFragment>()
        /**
         * The order of these titles must match the branches in getItem. The page count is the size
         * of this array, which is four.
         */
        private val tabs: Array<String> = arrayOf(
            Utils.getResourcesString(R.string.admin_common_settings_network),
            Utils.getResourcesString(R.string.admin_common_settings_account),
            Utils.getResourcesString(R.string.admin_common_settings_devices),
            Utils.getResourcesString(R.string.admin_common_settings_other))

        override fun getItem(index: Int): Fragment? {
            // For example, index 2 builds the devices settings fragment and stores it under key 2.
            // Any index outside 0..3 returns null and leaves the map unchanged.
            val cachedFragment = when (index) {
                0 -> AdminFragmentCommonNetworkSettings()
                1 -> AdminFragmentCommonAccountingSettings()
                2 -> AdminFragmentCommonDevicesSettings()
                3 -> AdminFragmentCommonOtherSettings()
                else -> null
            }

            if (cachedFragment != null) {
                cachedFragmentHashMap[index] = cachedFragment
                return cachedFragment
            }
            return null
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, position, obj)
            // Dropping the entry keeps onPageSelected from refreshing a fragment that the pager
            // has already released.
            cachedFragmentHashMap.remove(position)
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The position must be in 0 until 4, or the array access throws.
            return tabs[position]
        }
    }

}

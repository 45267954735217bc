/*
 * Keeps the order's left content moving with the sidebar drawer as it slides; the other drawer
 * callbacks do nothing.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.RelativeLayout

class SellerOrderSidebarDrawerListener(
    private val sidebar: RelativeLayout,
    private val details: FragmentOrderDetails
) : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // A 300 px sidebar half open (slideOffset 0.5) gives 150, which shifts the content 150 px
        // to the left.
        val offset = sidebar.width * slideOffset
        details.rlSellerOrderLeftContent.translationX = -offset
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onDrawerOpened(drawerView: View) {
    }
}

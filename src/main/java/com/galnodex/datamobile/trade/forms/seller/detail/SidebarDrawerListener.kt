/*
 * Drawer listener that moves the fragment's left content sideways in step with the refund sidebar;
 * only the slide callback does anything.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.RelativeLayout

class SidebarDrawerListener internal constructor(
    private val rlOrderRefundSidebar: RelativeLayout,
    private val fragment: FragmentOrderRefundDetails
) : DrawerLayout.DrawerListener {
    // Shifts the left content together with the sliding sidebar
    override fun onDrawerSlide(view: View, slideOffset: Float) {
        val sidebarWidth = rlOrderRefundSidebar.width
        // slideOffset runs from 0 when closed to 1 when open, so a 300 px sidebar at offset 0.5
        // shifts the content 150 px left.
        val moveFactor = sidebarWidth * slideOffset
        fragment.rlOrderRefundLeftContent.translationX = -moveFactor
    }

    override fun onDrawerClosed(view: View) {
    }

    override fun onDrawerOpened(view: View) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }
}

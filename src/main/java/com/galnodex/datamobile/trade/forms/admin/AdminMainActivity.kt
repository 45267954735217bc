/*
 * Runs the admin area as one screen whose left navigation drawer swaps settings and directory
 * fragments into a single frame. onCreate first passes the toolbar, frame and app bar to the base
 * activity, then ties the drawer to the toolbar button through checkDrawerState, which toggles the
 * drawer only in portrait. A menu choice does one of three things: it finishes the activity, shows
 * the about dialog, or puts a new fragment under the shared tag. After the dialog or fragment
 * choices, the toggle is re-synced and the drawer is toggled again. A slide listener moves the
 * main content along with the drawer, and Back closes an open drawer before leaving.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.content.res.Configuration
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.elements.AdminActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMAboutDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.common.CommonFragmentPartners

class AdminMainActivity : AdminActivity() {

    /**
     * Assigned in onCreate and read by checkDrawerState and onBackPressed, so calling either of
     * those before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var drawer: DrawerLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_activity_main)

        setToolbar(findViewById(R.id.toolbarAdminMain))
        setCurrentFrame(findViewById(R.id.flAdminMain))
        setAppBarLayout(findViewById(R.id.appBarAdminMain))
        // The navigation button goes through checkDrawerState, so in landscape pressing it does
        // nothing.
        setToolbarNavigationOnClickListener { checkDrawerState() }

        // Drawer
        val layoutAdminMainContent: View = findViewById(R.id.layoutAdminMainContent)
        drawer = findViewById(R.id.drawer_layout)
        val toolbar: Toolbar = getToolbar()
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The toggle is registered here, and the slide listener added further down receives drawer
        // events alongside it.
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView: NavigationView = findViewById(R.id.nvAdminMain)
        navigationView.setNavigationItemSelectedListener { menuItem ->
            val id = menuItem.itemId
            if (id == R.id.menu_exit) {
                finish()
                // Returns at once, so the toggle sync and drawer check below are skipped while the
                // activity finishes.
                return@setNavigationItemSelectedListener true
            } else if (id == R.id.menu_sidebar_about) {
                // A failure to show the dialog is only printed, and control falls through to
                // re-sync and toggle the drawer.
                try { DMAboutDialog.newInstance().show(supportFragmentManager, "ABOUT_DIALOG") } catch (e: Exception) { e.printStackTrace() }
            } else {
                // Every fragment is set with the same tag, no arguments and the same false flag.
                // An unmatched id changes no fragment but still toggles the drawer.
                when (id) {
                    R.id.menu_admin_settings_common -> setFragment(AdminFragmentCommonSettings(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_settings_seller -> setFragment(AdminFragmentSellerSettings(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_settings_delivery -> setFragment(AdminFragmentDeliverySettings(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_settings_scan_qr -> setFragment(AdminFragmentScanQRConfig(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_settings_load_data -> setFragment(AdminFragmentLoadData(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_properties -> setFragment(AdminFragmentProperties(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_users -> setFragment(AdminFragmentUsers(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_partners -> setFragment(CommonFragmentPartners(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_order_statuses -> setFragment(AdminFragmentDocStatuses(), null, TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_pay_statuses -> setFragment(AdminFragmentPayStatuses(), null,  TAG_FRAGMENT, false)
                    R.id.menu_admin_directory_delivery_reason_cancel -> setFragment(AdminFragmentDeliveryReasonsCancel(), null, TAG_FRAGMENT, false)
                }
            }
            toggle.syncState()
            // In portrait this closes the drawer that was open for the selection. In landscape the
            // drawer is left as it is.
            checkDrawerState()
            true
        }

        val listener = object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // With a 300 px wide navigation view, slideOffset 0.5 shifts the content 150 px
                // and a fully open drawer (1.0) shifts it 300 px.
                val moveFactor = navigationView.width * slideOffset
                layoutAdminMainContent.translationX = moveFactor
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        }
        drawer.addDrawerListener(listener)

        // Set main page
        if (getCurrentFragment() == null) {
            setCurrentFragment(AdminFragmentCommonSettings())
            setFragment(getCurrentFragment(), null, TAG_FRAGMENT, false)
        }
    }

    fun checkDrawerState() {
        if (Utils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
            if (drawer.isDrawerOpen(Gravity.LEFT))
                drawer.closeDrawer(Gravity.LEFT)
            else
                drawer.openDrawer(Gravity.LEFT)
        }
    }

    @Deprecated("Deprecated")
    override fun onBackPressed() {
        // A first Back press closes an open drawer, and only a press with the drawer closed
        // reaches the base behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START)
        else
            super.onBackPressed()
    }
}

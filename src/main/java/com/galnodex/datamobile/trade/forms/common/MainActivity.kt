/*
 * Runs the main screen: a toolbar, a side navigation drawer and one content frame that shows a
 * single fragment at a time under TAG_FRAGMENT. onCreate wires the views and a drawer toggle that
 * slides the content along with the drawer. It also sets a menu listener that swaps fragments,
 * hides the menu groups for modules the user cannot use, and picks the first fragment.
 * canUseDelivery and canUseSeller drive both menu visibility and the start fragment.
 * onLicenseWasChecked re-runs the menu check, so a license change can remove a fragment that is no
 * longer allowed and fall back to the catalog fragment.
 */
package com.galnodex.datamobile.trade.forms.common

import android.content.res.Configuration
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.elements.dialogs.DMAboutDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnLicenseCheckListener
import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations
import com.galnodex.datamobile.trade.forms.delivery.DeliveryFragmentArtsWithCategories
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries
import com.galnodex.datamobile.trade.forms.delivery.FragmentMapDeliveries
import com.galnodex.datamobile.trade.forms.delivery.FragmentMapOfDeliveriesOSM
import com.galnodex.datamobile.trade.forms.delivery.FragmentPrepayments
import com.galnodex.datamobile.trade.forms.seller.FragmentOrders

import java.io.IOException

/**
 * Главная Активити
 */

class MainActivity : DMBaseActivity(), OnLicenseCheckListener {
    /**
     * The drawer is found by id in onCreate and is checked for null before it is used in
     * toggleDrawer and onBackPressed.
     */
    internal var drawer: DrawerLayout? = null
    internal var nvMainDelivery: NavigationView? = null

    /**
     * Does a real name lookup with at most one result. It returns false only when the lookup
     * throws IOException, and any other exception is passed to the caller.
     */
    private fun checkMapGeocoderAvailable(): Boolean {
        try {
            val geocoder = Geocoder(Core.context)
            geocoder.getFromLocationName("г.Москва", 1)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val intent = getIntent()
        val extras = intent.extras
        // Null when the intent has no extras. Only an explicit true switches on the pax branch
        // further down.
        val paxMode = extras?.getBoolean(Core.INTENT_PAX_MODE)

        setToolbar(findViewById<View>(R.id.tbDeliveryMain) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flDeliveryMain) as FrameLayout)
        setAppBarLayout(findViewById<View>(R.id.appBarDeliveryMain) as AppBarLayout)

        // The toolbar's navigation button opens or closes the drawer instead of acting as Up.
        setToolbarNavigationOnClickListener { this.toggleDrawer() }
        setToolbarText(Utils.getResourcesString(R.string.app_name_short), null)

        val fMainContent = findViewById<View>(R.id.layoutDeliveryMainContent)
        nvMainDelivery = findViewById<View>(R.id.nvMainDelivery) as NavigationView

        setUIUserName()

        // Elevation для NavigationView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevation property only exists from API 21, so the call is guarded. Setting it
            // to zero keeps the drawer flat against the content it pushes aside.
            nvMainDelivery!!.elevation = 0f
        }

        // Шторка
        drawer = findViewById<View>(R.id.dlDeliveryMain) as DrawerLayout
        if (drawer != null) {
            // Убираем затемнение фона, когда выезжает шторка
            drawer!!.setScrimColor(resources.getColor(android.R.color.transparent))

            // These overrides do not call super. Because of that, the toggle's own icon updates on
            // close, open, state and slide events are not run.
            val actionBarDrawerToggle = object : ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {
                }

                // Сдвигаем основной контент вслед за шторкой
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // The content follows the drawer's visible width. For example, a drawer 300 px
                    // wide at slideOffset 0.5 moves the content 150 px, and at 1.0 it moves the
                    // full 300 px.
                    val moveFactor = nvMainDelivery!!.width * slideOffset
                    fMainContent.translationX = moveFactor
                }
            }
            drawer!!.addDrawerListener(actionBarDrawerToggle)
            // Matches the toolbar indicator to the drawer's current open or closed state, which
            // can be restored after recreation.
            actionBarDrawerToggle.syncState()
        }

        //Обработчик навигационного меню
        nvMainDelivery!!.setNavigationItemSelectedListener { menuItem ->
            val menuId = menuItem.itemId
            // Every branch except exit falls through to the drawer-closing step and returns true,
            // so the tapped item is shown as selected.
            when (menuId) {
                R.id.menu_exit -> {
                    // Returns early so the drawer is not touched after the activity starts
                    // finishing.
                    finish()
                    return@setNavigationItemSelectedListener true
                }
                R.id.menu_delivery_operations_orders ->
                    setFragment(FragmentDeliveries(), null, TAG_FRAGMENT,false)

                R.id.menu_delivery_directories_arts -> {
                    setFragment(DeliveryFragmentArtsWithCategories(), null, TAG_FRAGMENT, false)
                }

                R.id.menu_seller_operations_orders ->
                    setFragment(FragmentOrders(), null, TAG_FRAGMENT, false)

                R.id.menu_delivery_operations_map_of_orders ->
                    setFragment(FragmentMapOfDeliveriesOSM(), null, TAG_FRAGMENT, true)

                R.id.menu_delivery_operations_prepayments ->
                    setFragment(FragmentPrepayments(), null, TAG_FRAGMENT, false)

                R.id.menu_delivery_operations_reports ->
                    setFragment(FragmentReport(), null, TAG_FRAGMENT, false)

                R.id.menu_delivery_operations_kkm_menu -> {
                    val bundle = Bundle()
                    // Tells the device operations fragment to show the menu button in its toolbar.
                    bundle.putBoolean(Core.BUNDLE_SHOW_TOOLBAR_MENU_BTN, true)
                    setFragment(CommonFragmentKKMOperations(), bundle, TAG_FRAGMENT, false)
                }

                R.id.menu_sidebar_about -> {
                    try {
                        // Any failure to show the dialog is only logged. The drawer handling below
                        // still runs.
                        DMAboutDialog.newInstance().show(supportFragmentManager, "ABOUT_DIALOG")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The drawer closes after a choice only in portrait. In landscape it stays open next
            // to the content.
            if (Utils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
                drawer!!.closeDrawer(Gravity.LEFT)
            }
            true
        }

        //Отключаем элементы меню для недоступных модулей
        checkSidebarModuleMenu()

        // Pax mode always opens orders, whatever module is available and whatever fragment the
        // manager has restored.
        if (paxMode == true) {
            setFragment(FragmentOrders(), null, TAG_FRAGMENT, false)
        } else {
            // After a recreation, such as a rotation, the fragment manager has already restored
            // the tagged fragment. It is reused here so a second one is not added on top.
            setCurrentFragment(supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?)

            // Start fragment priority: deliveries, then seller orders, then the catalog, which has
            // no access check.
            if (getCurrentFragment() == null) {
                if (canUseDelivery()) {
                    setFragment(FragmentDeliveries(), null, TAG_FRAGMENT, false)
                } else if (canUseSeller()) {
                    setFragment(FragmentOrders(), null, TAG_FRAGMENT, false)
                } else {
                    setFragment(DeliveryFragmentArtsWithCategories(), null, TAG_FRAGMENT, false)
                }
            }
        }

        setAppBarElevation(0)
    }

    private fun setUIUserName() {
        try {
            if (nvMainDelivery != null) {
                // The user name sits in the first (index 0) header view of the navigation drawer.
                val tvNVHeaderUserName = nvMainDelivery!!.getHeaderView(0).findViewById<TextView>(R.id.tvNVHeaderUserName)
                if (tvNVHeaderUserName != null) {
                    val currentUser = Core.getCurrentUser()
                    // When there is no current user, the text is set to null, which leaves the
                    // label empty.
                    tvNVHeaderUserName.setText(currentUser?.getName())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Click listener ToolBar
     */
    fun toggleDrawer() {
        // The drawer is checked and moved on the START side, so it slides in from the left in
        // left-to-right layouts.
        if (drawer != null && drawer!!.isDrawerOpen(Gravity.START)) {
            if (drawer != null) {
                drawer!!.closeDrawer(Gravity.START)
            }
        } else {
            if (drawer != null) {
                drawer!!.openDrawer(Gravity.START)
            }
        }
    }

    @Deprecated("Deprecated")
    override fun onBackPressed() {
        // The current fragment gets the first chance at Back, and returning true consumes the
        // event.
        if (getCurrentFragment().onBackPressed()) return
        if (drawer != null && drawer!!.isDrawerOpen(Gravity.START)) {
            if (drawer != null) {
                drawer!!.closeDrawer(Gravity.START)
            }
        } else {
            try {
                // With nothing on the back stack, Back would close the app, so the user is asked
                // first. Yes finishes the activity and No only dismisses the dialog.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    val dialog = DMYesNoDialog.newInstance(null, Utils.getResourcesString(R.string.app_commit_eqit_dialog))
                    dialog.setPositiveButtonClick { _, _ -> finish() }
                    dialog.setNegativeButtonClick { _, _ -> dialog.dismiss() }
                    dialog.show(supportFragmentManager, "EDIT_DIALOG")
                } else
                    super.onBackPressed()
            } catch (e: Exception) {
                e.printStackTrace()
                // If the confirmation dialog cannot be shown, the default back handling runs
                // instead.
                super.onBackPressed()
            }
        }
    }

    override fun onLicenseWasChecked(needWSForLic: Boolean?) {
        // Menu visibility depends on the activation state, so it is checked again once the license
        // result arrives.
        checkSidebarModuleMenu()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun checkSidebarModuleMenu() {
        // Each check also catches its own exceptions. This outer catch only covers failures
        // outside them.
        try {
            checkSidebarDeliveryMenu()
            checkSidebarSellerMenu()
            checkSidebarDebugMenu()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkSidebarDebugMenu() {}

    /**
     * The user needs the module activated or the demo database, and also a current user flagged
     * for delivery. For example, with the demo database on and no current user, this is true &&
     * false, so false.
     */
    private fun canUseDelivery(): Boolean {
        return (Core.isDeliveryIsActivated() || Settings.USE_DEMO_DB)
                && Core.getCurrentUser()?.isDelivery ?: false
    }

    /**
     * Same rule as canUseDelivery, but using the seller activation and the user's seller flag.
     */
    private fun canUseSeller(): Boolean {
        return (Core.isSellerIsActivated() || Settings.USE_DEMO_DB)
                && Core.getCurrentUser()?.isSeller ?: false
    }

    private fun checkSidebarDeliveryMenu() {
        try {
            val canUse = canUseDelivery()
            // Hides or shows the whole delivery menu group in one step.
            nvMainDelivery!!.menu.findItem(R.id.menu_group_delivery).setVisible(canUse)
            // If the shown delivery list or delivery map fragment is no longer allowed, it is
            // removed before the fallback is shown.
            if (!canUse && (getCurrentFragment() is FragmentDeliveries
                        || (getCurrentFragment() is FragmentMapDeliveries))) {
                supportFragmentManager
                    .beginTransaction()
                    .remove(getCurrentFragment()).commit()
                setDefaultNoModuleFragment()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun checkSidebarSellerMenu() {
        try {
            val canUse = canUseSeller()
            // Hides or shows the whole seller menu group in one step.
            nvMainDelivery!!.menu.findItem(R.id.menu_group_seller).setVisible(canUse)
            // Seller orders are removed and replaced when the seller module stops being available.
            if (!canUse && getCurrentFragment() is FragmentOrders) {
                supportFragmentManager
                    .beginTransaction()
                    .remove(getCurrentFragment()).commit()
                setDefaultNoModuleFragment()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setDefaultNoModuleFragment() {
        try {
            // The catalog fragment is the fallback because it needs neither module. Failures are
            // only logged, which can leave the frame empty after a removal.
            setFragment(DeliveryFragmentArtsWithCategories(), null, TAG_FRAGMENT, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

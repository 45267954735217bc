/*
 * Fragment for the admin's common accounting settings. It inflates a data-bound layout tied to a
 * view model shared at the activity level, sets up the parent toolbar, and starts loading shops in
 * its own main-thread coroutine scope. The view model reports user actions as string tags on
 * dialogManagerEvent. Each tag either copies a switch value into the global Settings and saves it
 * with writeSettings, or opens the shop picker. The scope is cancelled in onDestroy.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonAccountingSettingsBinding
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AdminFragmentCommonAccountingSettings : DMBaseFragment(), CoroutineScope {

    /**
     * Set in onDestroy and checked inside the launched block before loading shops, alongside
     * cancelling the job.
     */
    private var isCoroutineCanceled: Boolean = false
    /**
     * Launched work starts on the UI thread, and because of SupervisorJob one failing child does
     * not cancel the scope's other children.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var viewModel: AdminFragmentCommonAccountSettingsViewModel

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val binding = DataBindingUtil.inflate<AdminFragmentCommonAccountingSettingsBinding>(
            inflater!!, R.layout.admin_fragment_common_accounting_settings, container, false
        ).apply {

            parentActivity = activity as DMBaseFragmentActivity
            parentActivity!!.initToolbar(
                Utils.getResourcesString(R.string.admin_sidebar_settings_common),
                null, R.menu.toolbar_empty, R.mipmap.ic_menu_white
            )
            parentActivity!!.setAppBarElevation(0)

            // Scoped to the activity, so the same view model instance outlives this fragment's
            // view and is shared with other fragments of that activity.
            this@AdminFragmentCommonAccountingSettings.viewModel =
                ViewModelProviders.of(requireActivity())[AdminFragmentCommonAccountSettingsViewModel::class.java]

            viewModel = this@AdminFragmentCommonAccountingSettings.viewModel

            // Without a lifecycle owner, LiveData used in the layout would not update the bound
            // views.
            lifecycleOwner = this@AdminFragmentCommonAccountingSettings
        }

        // Tags arrive here only while this fragment's lifecycle is active.
        viewModel.dialogManagerEvent.observe(this, Observer { dialogManager(it) })

        launch {
            if (!isCoroutineCanceled) {
                viewModel.loadShops()
            }
        }

        return binding.root
    }


    override fun updateContent() {
        super.updateContent()
        // Uses the lateinit viewModel, so this must run only after onCreateView has assigned it,
        // or it throws.
        viewModel.refreshItems()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    private fun dialogManager(dialogTag: String?) {
        // A null tag returns at once, and an unrecognised tag falls through and does nothing.
        when (dialogTag ?: return) {
            "SWITCH_CHECK_RESTS" -> onCheckRestsClick()
            "SWITCH_SALE_ON_SALE" -> onSaleOnSaleClick()
            "SWITCH_SEND_USER_DATA_TO_KKM" -> onSendUserDataToKKMClick()
            "SWITCH_REQUEST_USER_DATA_ON_CHECKOUT" -> onRequestUserDataOnCheckoutClick()
            "DIALOG_SELECTED_SHOPS" -> showDialogSelectedShop()
        }
    }

    private fun onCheckRestsClick() {
        // A missing LiveData value is stored as false, and the value is saved immediately. The
        // three handlers below follow the same pattern.
        Settings.CHECK_RESTS = viewModel.settingsAccountingCheckRests.value ?: false
        Settings.writeSettings()
    }

    private fun onSaleOnSaleClick() {
        Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE = viewModel.settingsAccountingSaleOnSale.value ?: false
        Settings.writeSettings()
    }

    private fun onSendUserDataToKKMClick() {
        Settings.SEND_USER_DATA_TO_KKM = viewModel.settingsAccountingSendUserDataToKKM.value ?: false
        Settings.writeSettings()
    }

    private fun onRequestUserDataOnCheckoutClick() {
        Settings.REQUEST_USER_DATA_ON_CHECKOUT = viewModel.settingsAccountingRequestUserDataOnCheckout.value ?: false
        Settings.writeSettings()
    }

    private fun showDialogSelectedShop() {

        try {
            // With no shops, only a snackbar is shown and no dialog opens.
            if (viewModel.shops.isEmpty()) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_shops_is_empty))
                return
            }

            val shopNames = arrayOfNulls<String?>(viewModel.shops.size)
            var selected = 0
            var index = 0

            for (shop in viewModel.shops) {
                shopNames[index] = shop.name
                // Preselection falls back to 0 when nothing matches. For example, with serverIDs
                // 5, 7 and 9 and a current shop of 7, selected becomes 1. With no current shop,
                // the first entry is preselected.
                if (Settings.CURRENT_SHOP?.serverID == shop.serverID) selected = index
                index++
            }
            // The idx passed back indexes viewModel.shops directly, which works because shopNames
            // was filled in the same order.
            DMNewListDialog.createInstance(
                requireContext(), Utils.getResourcesString(R.string.res_dialog_choice_shop),
                shopNames, selected, { title: String?, idx: Int ->
                    Settings.CURRENT_SHOP = viewModel.shops[idx]
                    Settings.writeSettings()
                    // postValue updates the displayed shop name and can be called from any thread.
                    viewModel.settingsAccountingCurrentShop.postValue(title)
                }
            ).show()
        } catch (e: Exception) {
            // Any exception while building or showing the dialog is logged and reported to the
            // user instead of propagating.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }
}

/*
 * Edits delivery-related app settings from a data-bound screen. The activity-scoped view model
 * sends string keys through dialogManagerEvent, and dialogManager turns each key into a handler.
 * Each handler copies a switch value, typed text or list choice into a Settings field and persists
 * it with Settings.writeSettings(). Dialog handlers also post the shown text back to the matching
 * view model LiveData so the bound view refreshes. Loading runs in a main-thread coroutine that
 * onDestroy cancels.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.databinding.AdminFragmentDeliverySettingsBinding
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own coroutine scope, so every launch in it is tied to the job in
 * coroutineContext and ends when onDestroy cancels that job.
 */
class AdminFragmentDeliverySettings : DMBaseFragment(), CoroutineScope {

    private lateinit var viewModel: AdminFragmentDeliverySettingsViewModel
    /**
     * Set only in onDestroy and checked at the start of the launched block in updateContent, so
     * that block skips view model work once the fragment is destroyed.
     */
    private var isCoroutineCanceled = false
    /**
     * Dispatchers.Main runs launched blocks on the UI thread. SupervisorJob keeps one failing
     * child from cancelling the scope or its other children.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        val binding: AdminFragmentDeliverySettingsBinding = DataBindingUtil.inflate(inflater, R.layout.admin_fragment_delivery_settings, container, false)

        // Подключаем модель
        viewModel = ViewModelProviders.of(activity).get(AdminFragmentDeliverySettingsViewModel::class.java)
        binding.viewModel = viewModel
        // Without a lifecycle owner, data binding would not observe the view model's LiveData, and
        // the switches and labels would not follow posted values.
        binding.lifecycleOwner = this
        // Observed with this fragment as owner, so events stop after destruction. A null event
        // reaches dialogManager and is ignored there.
        viewModel.dialogManagerEvent.observe(this, Observer { dialogManager(it) })

        parentActivity.initToolbar(Utils.getResourcesString(R.string.app_name_delivery), null, R.menu.toolbar_empty, R.mipmap.ic_menu_white)



        // Starts the first data load as soon as the view and binding exist.
        updateContent()

        return binding.root

    }

    /**
     * Maps an event key to its handler. Null or an unknown key does nothing. Both delay keys open
     * a numeric dialog that writes DELAY_DELIVERIES_UPDATE.
     */
    private fun dialogManager(dialogName: String?) {
        if (dialogName != null) {
            when (dialogName) {
                "DIALOG_SELECT_TYPE_OF_SALE" ->
                    showDialogSelectTypeOfSale()
                "DIALOG_EDIT_DELAY_INTERVAL" ->
                    onDelayIntervalClick()
                "SWITCH_DELIVERY_CAN_CANCEL_POSITIONS" ->
                    onDeliveryCanCancelItemsChanged()
                "SWITCH_DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC" ->
                    onDeliveryCanOpenArtCardInDocChanged()
                "SWITCH_DELIVERY_CAN_CHANGE_OWNER_DOC" ->
                    onDeliveryCanChangeOwnerChanged()
                "DIALOG_SELECT_ORDER_STATUS" ->
                    showDialogSelectFinishDocStatus()
                "DIALOG_SELECT_PAY_STATUS_AFTER_SUCCESS_PAY" ->
                    showDialogSelectPayStatusAfterSuccessPay()
                "DIALOG_SELECT_PAY_STATUS_WITHOUT_PAY" ->
                    showDialogSelectPayStatusWithoutPay()
                "SWITCH_DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM" ->
                    onDeliveryAcceptMarkedArtWithoutKmChanged()
                "DIALOG_SELECT_NAVIGATION_SERVICE" ->
                    showDialogSelectNavigationService()
                "DIALOG_EDIT_DELIVERY_DELAY" ->
                    showDialogSelectDelayInterval()
                "DIALOG_SELECT_DELIVERIES_TYPE_OF_SALE",
                "DIALOG_SELECT_DELIVERIES_ORDER_BY" ->
                    showDialogSelectDeliveriesOrderBy()

            }

        }
    }

    /**
     * Raises the flag before cancelling, so a block that runs after this point sees it and returns
     * early.
     */
    override fun onDestroy() {
        super.onDestroy()

        isCoroutineCanceled = true
        coroutineContext.cancel()

    }

    /**
     * Loads data on the main dispatcher. The list is refreshed only when getData() returns true;
     * on false the current items stay as they are.
     */
    override fun updateContent() {

        launch {
            if (isCoroutineCanceled) {
                return@launch
            }

            if (viewModel.getData()) {
                viewModel.refreshItems()
            }
        }
    }

    /**
     * The switch handlers share one pattern: read the bound LiveData, cast it to Boolean?, store
     * it in Settings and persist it. A value that has not been set yet (null) is saved as false.
     */
    private fun onDeliveryCanOpenArtCardInDocChanged() {

        Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC = viewModel.settingsDeliveryCanOpenArtCardInDoc.value as Boolean? ?: false
        Settings.writeSettings()
    }

    private fun onDeliveryCanChangeOwnerChanged() {

        // Same pattern for the change-owner switch; null becomes false before saving.
        Settings.DELIVERY_CAN_CHANGE_OWNER_DOC = viewModel.settingsDeliveryCanChangeOwner.value as Boolean? ?: false
        Settings.writeSettings()
    }

    private fun onDeliveryCanCancelItemsChanged() {

        // Same pattern for the cancel-positions switch.
        Settings.DELIVERY_CAN_CANCEL_POSITIONS = viewModel.settingsDeliveryCanCancelItems.value as Boolean? ?: false
        Settings.writeSettings()
    }

    private fun onDeliveryAcceptMarkedArtWithoutKmChanged() {

        // Same pattern for accepting marked articles without a code.
        Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM = viewModel.settingsDeliveryAcceptMarkedArtWithoutKm.value as Boolean? ?: false
        Settings.writeSettings()
    }

    /**
     * Opens a numeric text dialog prefilled with the current interval text.
     */
    private fun onDelayIntervalClick() {

        val dialog = DMInputTextDialog.newInstance(
                getString(R.string.res_settings_delivery_delay_interval),
                null,
                viewModel.settingsDeliveryDelayInterval.value,
                InputType.TYPE_CLASS_NUMBER)

        // The parsed number goes to Settings, but the LiveData gets the raw text, so the screen
        // shows exactly what was typed.
        dialog.setOnDialogInputTextListener { text, dialogName ->

            Settings.DELAY_DELIVERIES_UPDATE = Utils.stringToInt(text)
            Settings.writeSettings()

            // postValue hands the update to the main thread; observers see it on their next
            // dispatch.
            viewModel.settingsDeliveryDelayInterval.postValue(text)

        }

        dialog.show(fragmentManager, "DIALOG_EDIT_PORT")
    }

    /**
     * Same numeric edit as onDelayIntervalClick, shown under its own fragment tag.
     */
    private fun showDialogSelectDelayInterval() {

        val dialog = DMInputTextDialog.newInstance(
                resources.getString(R.string.res_settings_delivery_delay_interval),
                null,
                viewModel.settingsDeliveryDelayInterval.value,
                InputType.TYPE_CLASS_NUMBER)

        dialog.setOnDialogInputTextListener { text, dialogName ->

            Settings.DELAY_DELIVERIES_UPDATE = Utils.stringToInt(text)
            Settings.writeSettings()

            viewModel.settingsDeliveryDelayInterval.postValue(text)

        }

        dialog.show(fragmentManager, "DIALOG_EDIT_DELIVERY_DELAY")

    }
    
    /**
     * Picks the document status set after a delivery finishes. A list with zero or one entry
     * counts as nothing to choose and shows a snackbar instead.
     */
    private fun showDialogSelectFinishDocStatus() {

        try {
            if (viewModel.listDocStatuses.isEmpty() || viewModel.listDocStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_doc_statuses_is_empty))
            } else {

                // The array has the list's size and is filled in list order, so a dialog position
                // maps straight back to listDocStatuses[position].
                val items = arrayOfNulls<String>(viewModel.listDocStatuses.size)
                var selected = 0
				
				viewModel.listDocStatuses.forEachIndexed { index, item ->
				
					items[index] = item.value
					// The match uses identity (===), so the current status is preselected only if
					// it is the same instance held in the list. Otherwise the default 0 stays.
					// Example: list [A, B, C] with current B gives selected 1.
					if (item === viewModel.currentFinishDocStatus) {
                    	selected = index
                	}
				}
               
                // The callback stores the chosen serverID, updates the view model's current status
                // so the next opening preselects it, persists, then posts the title.
                DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status), items, selected, { value, position ->

                    Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID = viewModel.listDocStatuses[position].serverID
                    viewModel.currentFinishDocStatus = viewModel.listDocStatuses[position]

                    Settings.writeSettings()

                    viewModel.settingsDeliveryChangeDocStatus.postValue(value)

                }).show()

            }

        } catch (e: Exception) {
            // Any exception while building or showing the dialog is printed and shown as an error
            // dialog with its message, instead of reaching the caller.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Uses the same listPayStatuses as the after-payment dialog but keeps its own current value
     * and Settings field.
     */
    private fun showDialogSelectPayStatusWithoutPay() {

        try {
            if (viewModel.listPayStatuses.isEmpty() || viewModel.listPayStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_pay_statuses_is_empty))
            } else {

                val items = arrayOfNulls<String>(viewModel.listPayStatuses.size)
                var selected = 0
				
				viewModel.listPayStatuses.forEachIndexed { index, item ->
				
					items[index] = item.value
					// Identity match as in the document status dialog; with no match the first
					// entry is preselected.
					if (item === viewModel.currentPayStatusWithoutPay) {
                    	selected = index
                	}
				}
                
                DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status), items, selected, { value, position ->

                    Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID = viewModel.listPayStatuses[position].serverID
                    viewModel.currentPayStatusWithoutPay = viewModel.listPayStatuses[position]

                    Settings.writeSettings()

                    viewModel.settingsDeliveryPayStatusWithoutPay.postValue(value)

                }).show()

            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Same flow as the without-payment dialog, but it writes the after-successful-payment pay
     * status.
     */
    private fun showDialogSelectPayStatusAfterSuccessPay() {
        try {
            if (viewModel.listPayStatuses.isEmpty() || viewModel.listPayStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_pay_statuses_is_empty))
            } else {

                val items = arrayOfNulls<String>(viewModel.listPayStatuses.size)

                var selected = 0
				
				viewModel.listPayStatuses.forEachIndexed { index, item ->
				
					items[index] = item.value
					if (item === viewModel.currentPayStatusAfterSuccessPay) {
                    	selected = index
                	}
				}               

                DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status), items, selected, { value, position ->
                    Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = viewModel.listPayStatuses[position].serverID
                    viewModel.currentPayStatusAfterSuccessPay = viewModel.listPayStatuses[position]

                    Settings.writeSettings()

                    viewModel.settingsDeliveryChangePayStatusAfterSuccessPay.postValue(value)

                }).show()

            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }
    
    private fun showDialogSelectNavigationService() {
        try {

            // Titles follow the enum's values() order, so a list index equals the constant's
            // ordinal. The preselected index is the ordinal of the saved setting, and
            // getByOrdinal(position) maps the choice back. Example: a saved ordinal of 2
            // highlights the third title, and tapping position 0 stores the first constant.
            val items = Enums.TypeNavigationService.values().map { it.toTitleString(context) }.toTypedArray()
            val selected = Settings.DELIVERY_NAVIGATION_SERVICE.ordinal

            DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_navigation_service), items, selected, { value, position ->

                Settings.DELIVERY_NAVIGATION_SERVICE = Enums.TypeNavigationService.getByOrdinal(position)
                Settings.writeSettings()

                viewModel.settingsDeliveryNavigationService.postValue(value)

            }).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDeliveriesOrderBy() {
        try {

            // The same ordinal-to-index mapping, applied to the deliveries sort order.
            val items = Enums.DeliveriesOrderBy.values().map { it.toTitleString(context) }.toTypedArray()
            val selected = Settings.DELIVERIES_ORDER_BY.ordinal

            DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_deliveries_order_by), items, selected, { value, position ->

                Settings.DELIVERIES_ORDER_BY = Enums.DeliveriesOrderBy.getByOrdinal(position)
                Settings.writeSettings()

                viewModel.settingsDeliveryOrderBy.postValue(value)

            }).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectTypeOfSale() {
        try {

            // The same ordinal-to-index mapping, applied to the type of sale.
            val items = Enums.TypeOfSale.values().map { it.toTitleString(context) }.toTypedArray()
            val selected = Settings.TYPE_OF_SALE.ordinal

            DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_type_of_sale), items, selected, { value, position ->

                Settings.TYPE_OF_SALE = Enums.TypeOfSale.getByOrdinal(position)
                Settings.writeSettings()

                viewModel.settingsDeliveryTypeOfSale.postValue(value)

            }).show()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

}

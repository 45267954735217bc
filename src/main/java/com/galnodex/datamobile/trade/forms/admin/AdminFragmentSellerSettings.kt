/*
 * Runs the seller settings screen and saves each change the user makes to the shared Settings
 * object. The layout is data-bound to an activity-scoped view model, and the view model sends
 * string tags through dialogManagerEvent. dialogManager turns each tag into either a switch
 * handler or a dialog. Every handler writes its field on Settings and then calls
 * Settings.writeSettings(). The list dialogs also post the chosen title back to a LiveData on the
 * view model, so the bound row shows the new value. Data loads in a main-thread coroutine started
 * by updateContent, and that coroutine is cancelled in onDestroy.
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
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.databinding.AdminFragmentSellerSettingsBinding
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentSellerSettingsViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AdminFragmentSellerSettings : DMBaseFragment(), CoroutineScope {

    /**
     * Set to true in onDestroy, in the same step that cancels the job.
     */
    private var isCoroutineCanceled = false
    /**
     * SupervisorJob means a failing child coroutine does not cancel its siblings or the scope,
     * while cancelling the job still stops them all.
     */
    private val job = SupervisorJob()
    /**
     * Coroutines run on the main dispatcher, so code in launch may touch views and the view model
     * directly. Adding job to the context means that cancelling the context cancels every launched
     * block.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Assigned in onCreateView, before the observer and updateContent can use it. If it is touched
     * earlier, a lateinit access exception is thrown.
     */
    private lateinit var viewModel: AdminFragmentSellerSettingsViewModel

    //#region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = DataBindingUtil.inflate<AdminFragmentSellerSettingsBinding>(inflater, R.layout.admin_fragment_seller_settings,
            container, false)

        // Scoped to the activity, not the fragment, so the same view model instance is returned
        // while the activity lives, including after the fragment view is recreated.
        viewModel = ViewModelProviders.of(activity).get(AdminFragmentSellerSettingsViewModel::class.java)

        binding.viewModel = viewModel
        // Without a lifecycle owner, LiveData expressions in the layout would not refresh when the
        // view model posts new titles.
        binding.lifecycleOwner = this

        // The tag strings sent by the view model must exactly match the cases in dialogManager.
        // Any other string is silently ignored.
        viewModel.dialogManagerEvent.observe(this, Observer { tag -> dialogManager(tag) })

        getParentActivity().initToolbar(
            Utils.getResourcesString(R.string.app_name_seller),
            null, R.menu.toolbar_empty, R.mipmap.ic_menu_white
        )

        // Starts the data load as soon as the view is built. The coroutine only runs after this
        // method returns, because it is queued on the main dispatcher.
        updateContent()

        return binding.root
    }

    /**
     * Routes a view-model tag to its handler. A null or unknown tag falls through the when and
     * does nothing.
     */
    private fun dialogManager(tag: String?) {
        when (tag) {
            "DIALOG_EDIT_ORDER_DEFAULT_TAG_1057" -> showDialogSelectTag1057()
            "DIALOG_EDIT_ORDER_DEFAULT_TAG_1171" -> showDialogSelectTag1171()
            "DIALOG_SELECT_PAY_STATUS_AFTER_SUCCESS_PAY" -> showDialogSelectPayStatusAfterSuccessPay()
            "DIALOG_SELECT_TYPE_PAY" -> showDialogSelectTypePayDefault()
            "DIALOG_SELECT_PAY_STATUS_WITHOUT_PAY" -> showDialogSelectPayStatusWithoutPay()
            "DIALOG_SELECT_TYPE_CREATE_DOC" -> showDialogSelectTypeCreateDoc()
            "DIALOG_SELECT_ORDER_STATUS" -> showDialogSelectFinishDocStatus()
            "SWITCH_ACCOUNTING_REQUEST_COMMENT_ON_CHECKOUT" -> onAccountingRequestCommentOnCheckoutChanged()
            "SWITCH_USE_PAYMENTS" -> onSellerUsePaymentsChanged()
            "SWITCH_ACCEPT_MARKED_ART_WITHOUT_KM" -> onAcceptMarkedArtWithoutKMChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancels any unfinished getData or refreshItems so they do not run against a destroyed
        // fragment.
        coroutineContext.cancel()
    }

    override fun updateContent() {
        launch {
            // The items are refreshed only when getData returns true. If it returns false, the
            // screen keeps its previous content.
            if (viewModel.getData())
                viewModel.refreshItems()
        }
    }

    //#endregion

    private fun onSellerUsePaymentsChanged() {
        // If the switch LiveData has no value, the setting defaults to true, while the other two
        // switches below default to false.
        Settings.SELLER_NEED_PAYMENT = viewModel.settingsSellerUsePayments.value ?: true
        Settings.writeSettings()
    }

    private fun onAccountingRequestCommentOnCheckoutChanged() {
        Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT = viewModel.settingsAccountingRequestCommentOnCheckout.value ?: false
        Settings.writeSettings()
    }

    private fun onAcceptMarkedArtWithoutKMChanged() {
        Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM = viewModel.settingsAcceptMarkedArtWithoutKM.value ?: false
        Settings.writeSettings()
    }

    private fun showDialogSelectTag1171() {
        try {
            // Free-text input that is prefilled with the stored tag 1171 value.
            val dialog = DMInputTextDialog.newInstance(
                Utils.getResourcesString(R.string.res_dialog_choice_status), null, Settings.ORDER_DEFAULT_TAG_1171
            )
            // The second listener argument is ignored. Only the entered text is stored and
            // persisted.
            dialog.setOnDialogInputTextListener { value, _ ->
                Settings.ORDER_DEFAULT_TAG_1171 = value
                Settings.writeSettings()
            }
            // The fragment tag passed here is the same string that dialogManager uses to open this
            // dialog.
            dialog.show(fragmentManager, "DIALOG_EDIT_ORDER_DEFAULT_TAG_1171")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun showDialogSelectTag1057() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                Utils.getResourcesString(R.string.res_dialog_choice_status),
                null,
                Settings.ORDER_DEFAULT_TAG_1057,
                InputType.TYPE_CLASS_NUMBER
            )
            dialog.setOnDialogInputTextListener { value, _ ->
                Settings.ORDER_DEFAULT_TAG_1057 = value
                Settings.writeSettings()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_ORDER_DEFAULT_TAG_1057")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun showDialogSelectTypeCreateDoc() {
        try {
            // The preselected row is the current setting's ordinal, and the picked index is mapped
            // back with getByOrdinal. This works only while listDescription keeps the order of
            // values(). For example, if the stored value is the second constant, row 1 is
            // preselected, and tapping row 0 stores the first constant.
            val variants = Enums.SettingsCreateOrderWithFiscalTags.values()
            val listDescription = variants.map { it.toTitleString(context) }.toTypedArray()

            val dialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_status),
                listDescription,
                Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.ordinal,
                { title, index ->
                    Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS = Enums.SettingsCreateOrderWithFiscalTags.getByOrdinal(index)
                    // postValue hands the update to the main thread, so the bound title changes on
                    // the next main-loop pass instead of immediately.
                    viewModel.settingsSellerTypeCreateDocWithFiscalTags.postValue(title)
                    Settings.writeSettings()
                }
            )
            // The dialog can only be closed through its own controls, not by tapping outside it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectTypePayDefault() {
        try {
            val items = DMEnums.TypePay.getValuesForSeller()
            val descriptions = items.map { it.toTitleString(context) }.toTypedArray()
            // This value goes into the slot where the other list dialogs pass a row position. The
            // callback below receives an id and converts it with getByIdSeller.
            val defaultItem = DMEnums.TypePay.getByTypeSeller(Settings.ORDER_TYPE_PAY_DEFAULT)

            val dialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_type_pay),
                descriptions,
                defaultItem,
                { title, id ->
                    Settings.ORDER_TYPE_PAY_DEFAULT = DMEnums.TypePay.getByIdSeller(id)
                    viewModel.settingsSellerTypePayDefault.postValue(title)
                    Settings.writeSettings()
                }
            )
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun showDialogSelectPayStatusWithoutPay() {
        try {
            // At least two statuses are needed to offer a choice. With zero or one, a snackbar is
            // shown and no dialog opens.
            if (viewModel.listPayStatuses.isEmpty() || viewModel.listPayStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_pay_statuses_is_empty))
                return
            }

            var currentPos = 0
            // The array is pre-filled with empty strings and then overwritten with each status
            // value, which may be null because the element type is String?.
            val listNames = Array<String?>(viewModel.listPayStatuses.size) { "" }
            for (i in viewModel.listPayStatuses.indices) {
                listNames[i] = viewModel.listPayStatuses[i].value
                // The comparison is by reference (===), so only the exact object held in the list
                // matches. An equal copy, or a null current status, leaves currentPos at 0. For
                // example, if the current status is the third of three items, currentPos becomes
                // 2.
                if (viewModel.listPayStatuses[i] === viewModel.currentPayStatusWithoutPay) currentPos = i
            }

            // Stores the chosen status's serverID in Settings and keeps the same list object as
            // current, so the identity check above preselects it the next time the dialog opens.
            // It then posts the title and persists.
            val callback = { title: String, index: Int ->
                Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID = viewModel.listPayStatuses[index].serverID
                viewModel.currentPayStatusWithoutPay = viewModel.listPayStatuses[index]
                viewModel.settingsSellerPayStatusWithoutPay.postValue(title)
                Settings.writeSettings()
            }

            val dialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_status),
                listNames,
                currentPos,
                callback
            )
            // setCanceledOnTouchOutside is not called here, so the dialog keeps its default
            // outside-tap behaviour.
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()

            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun showDialogSelectPayStatusAfterSuccessPay() {
        try {
            // Same two-item minimum as the without-pay dialog, checked against the same
            // listPayStatuses.
            if (viewModel.listPayStatuses.isEmpty() || viewModel.listPayStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_pay_statuses_is_empty))
                return
            }

            var currentPos = 0
            val listNames = Array<String?>(viewModel.listPayStatuses.size) { "" }
            for (i in viewModel.listPayStatuses.indices) {
                listNames[i] = viewModel.listPayStatuses[i].value
                // Marks the after-success status by identity, the same way as above. If there is
                // no match, the first row is preselected.
                if (viewModel.listPayStatuses[i] === viewModel.currentPayStatusAfterSuccessPay) currentPos = i
            }

            // Writes to the after-success server ID and LiveData, leaving the without-pay setting
            // untouched even though both share the list.
            val callback = { title: String, index: Int ->
                Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID = viewModel.listPayStatuses[index].serverID
                viewModel.currentPayStatusAfterSuccessPay = viewModel.listPayStatuses[index]
                viewModel.settingsSellerChangePayStatusAfterSuccessPay.postValue(title)
                Settings.writeSettings()
            }

            val dialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_status),
                listNames,
                currentPos,
                callback
            )
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()

            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun showDialogSelectFinishDocStatus() {
        try {
            // Uses the document-status list and its own empty-state message, with the same rule of
            // needing more than one entry.
            if (viewModel.listDocStatuses.isEmpty() || viewModel.listDocStatuses.size == 1) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_doc_statuses_is_empty))
                return
            }

            var currentPos = 0
            val listNames = Array<String?>(viewModel.listDocStatuses.size) { "" }
            for (i in viewModel.listDocStatuses.indices) {
                listNames[i] = viewModel.listDocStatuses[i].value
                // Identity match against currentFinishDocStatus. If nothing matches, row 0 is
                // preselected.
                if (viewModel.listDocStatuses[i] === viewModel.currentFinishDocStatus) currentPos = i
            }

            // This stores the server ID, the current status and the title.
            val callback = { title: String, index: Int ->
                Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID = viewModel.listDocStatuses[index].serverID
                viewModel.currentFinishDocStatus = viewModel.listDocStatuses[index]
                viewModel.settingsSellerChangeDocStatus.postValue(title)
                Settings.writeSettings()
            }

            // The callback index is used to look up listDocStatuses, so the dialog's rows must
            // stay in listNames order.
            val dialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_status),
                listNames,
                currentPos,
                callback
            )
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()

            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                e.message
            )
        }
    }
}

/*
 * Edits one online-cash-register profile. A new instance carries either the inner id of a stored
 * profile or a name for a new one, and onCreateView uses that to load or create the profile in the
 * view model. Field taps and toggles arrive through the listener methods. Text fields open an
 * input dialog whose result goes both to the on-screen field and to viewModel.updateField. Events
 * from the view model pass through handleEvent, and PROFILE_SAVED closes the screen.
 */
package com.galnodex.datamobile.trade.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterAtolOnlineProfiles
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol
import com.galnodex.datamobile.trade.databinding.CommonFragmentAtolOnlineParamsBinding
import com.galnodex.datamobile.trade.ui.base.TwoButtonDialogData
import com.galnodex.datamobile.trade.ui.base.ViewModelFragment
import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsEvent
import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsViewModel

class AtolOnlineProfileParamsFragment : ViewModelFragment<CommonFragmentAtolOnlineParamsBinding, AtolOnlineParamsViewModel, AtolOnlineParamsEvent>(), AtolOnlineProfileParamsListener {

    internal lateinit var adapter: AdapterAtolOnlineProfiles

    override fun getBindingLayoutId(): Int {
        return  R.layout.common_fragment_atol_online_params
    }

    override fun getViewModelClazz(): Class<AtolOnlineParamsViewModel> {
        return AtolOnlineParamsViewModel::class.java
    }

    companion object {
        /**
         * Stores only the id; onCreateView treats any value above zero as an existing profile to
         * load.
         */
        fun newInstance(innerId: Int): AtolOnlineProfileParamsFragment {
            val fragment = AtolOnlineProfileParamsFragment()
            val args = Bundle()
            args.putInt(Core.BUNDLE_ATOL_ONLINE_PROFILE_ID, innerId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores only the name, so no id is read back and onCreateView falls to the create branch;
         * a null name becomes the default name string.
         */
        fun newInstance(name: String?): AtolOnlineProfileParamsFragment {
            val fragment = AtolOnlineProfileParamsFragment()
            val args = Bundle()
            args.putString(Core.BUNDLE_ATOL_ONLINE_PROFILE_NAME, name)
            fragment.arguments = args
            return fragment
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Gives the layout binding this fragment as its listener and the view model's binder, with
        // this fragment as lifecycle owner.
        binding.apply {
            listener = this@AtolOnlineProfileParamsFragment
            binder = viewModel.binder
            lifecycleOwner = this@AtolOnlineProfileParamsFragment
        }
        // getInt falls back to 0 when the key is missing, and a missing bundle also gives 0, so
        // both cases create a new profile.
        val atolInnerId = arguments?.getInt(Core.BUNDLE_ATOL_ONLINE_PROFILE_ID,0) ?: 0
        if (atolInnerId > 0) {
            viewModel.loadProfile(atolInnerId)
        } else {
            viewModel.createNewProfile(
                arguments?.getString(Core.BUNDLE_ATOL_ONLINE_PROFILE_NAME) ?: getString(R.string.res_atol_settings_profile_default_name)
            )
        }
        return binding.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        parentActivity.initToolbar(
            getString(R.string.res_settings_atol_online_profile),
            null,
            R.menu.toolbar_atol_online_settings_profile,
            R.mipmap.ic_back_white
        )
        // Only the save item triggers an action, and the listener returns false for every item.
        setToolbarOnMenuItemClickListener {
            if (it.itemId == R.id.save_atol_profile) {
                viewModel.saveProfile()
            }
            false
        }
        setToolbarNavigationOnClickListener {
            onBackPressed()
        }
        // Switches the password field's display to password type once the view exists.
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsPassword)
            .setPasswordType()
    }

    /**
     * Each status is handled here first, then always passed on to the base class, so shared
     * handling still runs after the local reaction.
     */
    override fun handleEvent(event: AtolOnlineParamsEvent) {
        when (event.status) {
            AtolOnlineParamsEvent.Status.UPDATE_CONTENT ->
                updateContent()
            AtolOnlineParamsEvent.Status.SHOW_SNACK_BAR ->
                showSnackBar(event.data as? String)
            AtolOnlineParamsEvent.Status.SHOW_ERROR ->
                showError(event.data as? String)
            AtolOnlineParamsEvent.Status.PROFILE_SAVED ->
                onProfileSaved()
            else -> {}
        }
        super.handleEvent(event)
    }

    /**
     * Shows the success message, then leaves via onBackPressed(true) on the activity, which
     * bypasses this fragment's unsaved-changes prompt.
     */
    private fun  onProfileSaved() {
        showSnackBar(getString(R.string.res_atol_online_save_success))
        parentActivity?.onBackPressed(true)
    }

    /**
     * Text fields open an input dialog seeded with the field's current title and subtitle;
     * environment and SNO open choice lists instead. INN uses a numeric keyboard and the sender
     * email uses the email address input type.
     */
    override fun onFieldClick(status: AtolOnlineParamsEvent.Status) {
        when (status) {
            AtolOnlineParamsEvent.Status.EDIT_NAME -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsName)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_ENVIRONMENT -> {
                onChangeEnvironment()
            }
            AtolOnlineParamsEvent.Status.EDIT_ADDRESS -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsAddress)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_LOGIN -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsLogin)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_PASSWORD -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsPassword)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_GROUP_CODE -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsGroupcode)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_INN -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsKktInn)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_NUMBER)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_SNO -> {
                onChangeSno()
            }
            AtolOnlineParamsEvent.Status.EDIT_EMAIL -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsSenderEmail)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                }
            }
            AtolOnlineParamsEvent.Status.EDIT_CASHIER_NAME -> {
                with(requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsCashierName)) {
                    showDialogByEventStatus(status, this, InputType.TYPE_CLASS_TEXT)
                }
            }
            else -> { }
        }
    }

    private fun onChangeEnvironment() {
        val items = DMEnums.AtolOnlineEnvironment.values()
        val selectedEnv = viewModel.binder.observableProfileEnv.get()
        // Preselects the stored environment, or PRODUCTION when none is set. The list is built
        // from values() in order, so the chosen position i equals the ordinal passed to
        // onSelectNewEnvironment.
        val selectedEnvIndex = selectedEnv?.ordinal ?: DMEnums.AtolOnlineEnvironment.PRODUCTION.ordinal
        DMNewListDialog.createInstance(context = requireContext(),
            title = getString(R.string.res_dialog_choice_atol_online_type_of_address),
            items = items.map { it.readableName }.toTypedArray(),
            selectedItem = selectedEnvIndex)
        {  _, i ->
            viewModel.onSelectNewEnvironment(i)
        }.show()
    }

    override fun onFfd12Changed(isChecked: Boolean) {
        viewModel.onFfd12Changed(isChecked)
        // The ISM-optional switch stays enabled only while the Ffd12 option is on.
        requireView().findViewById<Switch>(R.id.svAtolSettingsIsIsmOptional).isEnabled = isChecked
    }

    override fun onIsIsmOptionalChanged(isChecked: Boolean) = viewModel.onIsIsmOptionalChanged(isChecked)

    override fun onIsEnterCashierNameChanged(isChecked: Boolean) {
        viewModel.onIsEnterCashierNameChanged(isChecked)
        // The cashier name field can be edited only while entering a cashier name is switched on.
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolSettingsCashierName).isEnabled = isChecked
    }

    private fun onChangeSno() {
        val items = SnoEnumAtol.values().map { it.readableName }.toMutableList()
        // A placeholder is inserted at position 0, so every enum shifts down one place. Position 0
        // means nothing chosen, and position k is values()[k-1]; onSelectSno gets that raw
        // position.
        items.add(0,"Не выбрано")
        // The stored SNO id is used directly as the list position. A missing SNO gives 0, which
        // selects the placeholder.
        val snoId = viewModel.binder.observableProfileSno.get()?.id ?: 0
        DMNewListDialog.createInstance(context = requireContext(),
            title = getString(R.string.res_dialog_choice_atol_online_sno),
            items = items.toTypedArray(),
            selectedItem = snoId)
        {  _, i ->
            viewModel.onSelectSno(i)
        }.show()
    }

    /**
     * Opens a text dialog for one field. On confirm, the subtitle is updated at once and status
     * tells updateField which profile field receives the text.
     */
    fun showDialogByEventStatus(
        status: AtolOnlineParamsEvent.Status,
        view: DMSubtitleView,
        inputType: Int
    ) {
        DMInputTextDialog.newInstance(
            title = view.title,
            message = null,
            default = view.subtitle,
            inputType = inputType
        ).apply {
            setOnDialogInputTextListener { text, _ ->
                view.subtitle = text
                viewModel.updateField(status, text)
            }
            // Every field's dialog uses the same tag and is shown through the fragment's
            // fragmentManager.
            show(this@AtolOnlineProfileParamsFragment.fragmentManager, "DIALOG_ATOL_ONLINE_PROFILE_FIELD")
        }
    }

    override fun onBackPressed(): Boolean {
        // With unsaved changes the user chooses between saving and leaving. Save only calls
        // saveProfile; from here the screen then closes only through onProfileSaved when a
        // PROFILE_SAVED event arrives. Exit discards the changes and leaves at once.
        if (viewModel.hasChanges()) {
            showTwoButtonsDialog(
                TwoButtonDialogData(
                    title = null,
                    message = getString(R.string.res_atol_online_question_save_profile),
                    positiveButton = Pair(
                        first = getString(R.string.res_save),
                        second = {
                            viewModel.saveProfile()
                        }
                    ),
                    negativeButton = Pair(
                        first = getString(R.string.res_exit),
                        second = {
                            parentActivity?.onBackPressed(true)
                        }
                    ),
                )
            )
        } else {
            parentActivity?.onBackPressed(true)
        }
        // Always reports the back press as handled; leaving happens only through the activity
        // calls above.
        return true
    }
}

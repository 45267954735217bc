/*
 * Shows the Atol Online profiles held by AtolOnlineParamsViewModel and lets the user open, add,
 * delete or mark one as default. onCreateView asks the view model to load profiles, and the view
 * model answers through handleEvent, where UPDATE_CONTENT pushes viewModel.profiles into the
 * adapter created in onViewCreated. Row clicks and the toolbar add action both end in showProfile,
 * which opens AtolOnlineProfileParamsFragment. Popup menu actions call the view model directly,
 * and its later events drive list refreshes, snack bars and error messages.
 */
package com.galnodex.datamobile.trade.ui.fragment

import android.os.Bundle
import android.support.v7.widget.PopupMenu
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterAtolOnlineProfiles
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.databinding.CommonFragmentAtolOnlineProfilesBinding
import com.galnodex.datamobile.trade.ui.base.ViewModelFragment
import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsEvent
import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsViewModel

import kotlinx.android.synthetic.main.common_fragment_atol_online_profiles.*

class AtolOnlineProfilesFragment : ViewModelFragment<CommonFragmentAtolOnlineProfilesBinding, AtolOnlineParamsViewModel, AtolOnlineParamsEvent>() {

    // Created in onViewCreated, so updateContent must not run before the view exists or this
    // lateinit access throws.
    internal lateinit var adapter: AdapterAtolOnlineProfiles

    override fun getBindingLayoutId(): Int = R.layout.common_fragment_atol_online_profiles

    override fun getViewModelClazz(): Class<AtolOnlineParamsViewModel> = AtolOnlineParamsViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding.lifecycleOwner = this
        viewModel.loadProfiles()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity.initToolbar(getString(R.string.res_settings_atol_online_profiles), null, R.menu.toolbar_atol_online_settings_profiles, R.mipmap.ic_back_white)
        setToolbarOnMenuItemClickListener {
            it?.let { menuItem ->
                if (menuItem.itemId == R.id.add_atol_profile) {
                    onCreateProfile()
                }
            }
            // Returns false in every case, so the toolbar click is reported as not consumed even
            // when the add action ran.
            return@setToolbarOnMenuItemClickListener false
        }

        adapter = AdapterAtolOnlineProfiles(parentActivity)
        adapter.setOnListItemShowMenuListener { view: View, position: Int -> showListItemMenu(view, position) }
        // The row position is resolved through the view model; when getProfile returns null the
        // click does nothing.
        adapter.setOnItemClickListener { _: View, position: Int -> viewModel.getProfile(position)?.let { showProfile(it) } }
        rvAtolOnlineProfiles.adapter = adapter

        setToolbarNavigationOnClickListener {
            parentActivity.onBackPressed()
        }
    }

    override fun updateContent() {
        super.updateContent()
        // Hands the view model's current profiles to the adapter along with the RecyclerView it
        // updates.
        adapter.updateList(rvAtolOnlineProfiles, viewModel.profiles)
    }

    override fun handleEvent(event: AtolOnlineParamsEvent) {
        Log.i("AtolOnline", "handleEvent() status=${event.status}")
        when (event.status) {
            AtolOnlineParamsEvent.Status.UPDATE_CONTENT -> updateContent()
            // The data of SHOW_SNACK_BAR and SHOW_ERROR events is cast to String, so these
            // statuses must carry a String payload or the cast throws.
            AtolOnlineParamsEvent.Status.SHOW_SNACK_BAR -> showSnackBar(event.data as String)
            AtolOnlineParamsEvent.Status.SHOW_ERROR -> showError(event.data as String)
            else -> {}
        }
        // The base class gets the event after the fragment's own handling, including statuses this
        // when ignores.
        super.handleEvent(event)
    }

    // Opens the parameters screen by name; used for a freshly typed name and for profiles without
    // a positive innerId.
    fun showProfile(profileName: String?) = parentActivity.setFragment(AtolOnlineProfileParamsFragment.newInstance(profileName), null, null, true)

    fun showProfile(profile: AtolOnlineProfile) {
        // A positive innerId selects the id-based screen; an innerId of 0 or below falls back to
        // the name, so a profile with innerId 0 named "A" opens by "A".
        if (profile.innerId > 0)
            parentActivity.setFragment(AtolOnlineProfileParamsFragment.newInstance(profile.innerId), null, null, true)
        else
            showProfile(profile.name)
    }

    override fun showListItemMenu(view: View, position: Int) {

        val popupMenu = PopupMenu(parentActivity, view)
        popupMenu.inflate(R.menu.popup_row_atol_online_profiles)
        popupMenu.gravity = Gravity.RIGHT
        popupMenu.setOnMenuItemClickListener {
            // The profile is looked up when the item is clicked, not when the menu opens, using
            // the position captured at that time; if it no longer resolves, false reports the item
            // as unhandled.
            val profile = viewModel.getProfile(position)
            if (profile == null) {
                return@setOnMenuItemClickListener false
            }
            when (it?.itemId) {
                R.id.popupitem_atol_profiles_in_list_default -> viewModel.setDefaultProfile(profile)
                R.id.popupitem_atol_profiles_in_list_delete -> viewModel.deleteProfile(profile)
                else -> return@setOnMenuItemClickListener false
            }

            // Reached only after a default or delete action, telling the menu the click was
            // consumed.
            true
        }
        popupMenu.show()
    }

    private fun onCreateProfile() {

        val inputTextDialog =
                DMInputTextDialog.newInstance(
                        null,
                        resources.getString(R.string.res_atol_online_add_profile),
                        "")
        // The entered name goes straight to the parameters screen; the second callback argument is
        // ignored and no profile is created here.
        inputTextDialog.setOnDialogInputTextListener { profileName, _ ->
            showProfile(profileName)
        }
        inputTextDialog.show(parentActivity.supportFragmentManager, "AddNewProfile")
    }

    companion object {
        /**
         * Entry point for other screens; it opens a fresh instance with the same setFragment
         * arguments that showProfile uses.
         */
        fun open(activity: DMBaseFragmentActivity) {
            activity.setFragment(AtolOnlineProfilesFragment(), null, null, true)
        }
    }
}

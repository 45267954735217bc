/*
 * Backs a screen for managing AtolOnline profiles: it loads the stored list, edits one profile
 * through the binder, validates and saves it, and can make a profile the default or delete it.
 * Database and web service work runs on the IO dispatcher inside coroutines launched on the main
 * dispatcher. Results and errors reach the view as AtolOnlineParamsEvent notifications. The binder
 * holds the values being edited, while profile keeps the loaded or newly created profile, so
 * hasChanges can compare the two.
 */
package com.galnodex.datamobile.trade.ui.viewmodel

import android.app.Application
import android.util.Log

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.atol_online.AtolOnlineWebservice
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol
import com.galnodex.datamobile.trade.interactors.common.AtolOnlineProfilesInteractor
import com.galnodex.datamobile.trade.ui.base.ViewModelComponent
import com.galnodex.datamobile.trade.ui.base.interfaces.BindingViewComponent
import com.galnodex.datamobile.trade.ui.binding.AtolOnlineProfileParamsBinding

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AtolOnlineParamsViewModel(application: Application) :
    ViewModelComponent<AtolOnlineParamsEvent>(application),
    CoroutineScope, BindingViewComponent<AtolOnlineProfileParamsBinding> {
    /**
     * The SupervisorJob keeps a failed launch from cancelling the other coroutines started by this
     * view model.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Starts with an empty profile and the USER_DEFINED environment until loadProfile or
     * createNewProfile replaces them.
     */
    override val binder = AtolOnlineProfileParamsBinding(
        AtolOnlineProfile(),
        DMEnums.AtolOnlineEnvironment.USER_DEFINED
    )

    val interactor = AtolOnlineProfilesInteractor()

    /**
     * Reassigned by loadProfiles, updateContent and saveProfile; getProfile reads it by list
     * position.
     */
    var profiles: List<AtolOnlineProfile> = ArrayList()

    var profile: AtolOnlineProfile = AtolOnlineProfile()

    /**
     * When the stored list is empty, the old single-profile settings are migrated first.
     * updateContent then reads the list again, so a migrated profile shows up before
     * UPDATE_CONTENT is sent.
     */
    fun loadProfiles() {
        launch {
            profiles = withContext(Dispatchers.IO) {
                interactor.getProfilesList()
            }

            if (profiles.isEmpty()) createDefaultProfileFromOldPreferences()

            updateContent()
        }
    }

    /**
     * Unlike the other launches, this whole block runs on the IO dispatcher. When no row matches
     * innerId, both profile and the binder keep their previous values.
     */
    fun loadProfile(innerId: Int) {
        launch(Dispatchers.IO) {
            val profile = interactor.getProfileByRowId(innerId)
            if (profile != null) {
                this@AtolOnlineParamsViewModel.profile = profile
                binder.updateProfile(profile)
            }
        }
    }

    /**
     * Sets both profile and the binder, so hasChanges compares the edits against this new,
     * name-only profile.
     */
    fun createNewProfile(profileName: String) {
        profile = AtolOnlineProfile().apply {
            name = profileName
        }
        binder.updateProfile(profile)
    }

    fun updateContent() {
        launch {
            profiles = withContext(Dispatchers.IO) {
                interactor.getProfilesList()
            }
            notify(AtolOnlineParamsEvent.Status.UPDATE_CONTENT)
        }
    }

    /**
     * The flag is set on the passed object before it is written. The web service is then rebuilt
     * from it and the list is refreshed; any exception becomes a SHOW_ERROR event.
     */
    fun setDefaultProfile(profile: AtolOnlineProfile) {
        launch {
            try {
                profile.isDefault = true

                withContext(Dispatchers.IO) {
                    interactor.updateInDb(profile)
                }
                rebuildWebService(profile = profile)
                updateContent()
            } catch (e: Exception) {
                showError(getString(R.string.res_error_update_atol_online_profile))
            }
        }
    }

    fun deleteProfile(profile: AtolOnlineProfile) {
        launch {
            try {
                // A default profile is never deleted; return@launch leaves the coroutine before
                // the database call.
                if (profile.isDefault) {
                    showError(getString(R.string.res_atol_cant_delete_default_profile))
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    interactor.delete(profile.innerId)
                }
                updateContent()
            } catch (e: Exception) {
                showError(getString(R.string.res_error_delete_atol_online_profile))
            }
        }
    }

    /**
     * Checks run in order: empty fields, duplicate INN, then the database write. Each failure
     * sends SHOW_ERROR and stops before PROFILE_SAVED. For example, the first profile saved into
     * an empty list gets innerId 0, becomes default, is inserted, and rebuilds the web service.
     */
    fun saveProfile() {
        launch {
            val profile = binder.toProfile()

            if (profile.isExistEmptyFields()) {
                showError(getString(R.string.res_atol_settings_empty_fields))
                return@launch
            }

            if (interactor.isInnDuplicated(profile)) {
                showError(getString(R.string.res_atol_settings_inn_already_exist))
                return@launch
            }

            try {
                profiles = withContext(Dispatchers.IO) {
                    interactor.getProfilesList()
                }

                // With no stored profiles, the profile being saved becomes the default.
                if (profiles.isEmpty()) {
                    profile.isDefault = true
                }

                // A nonzero innerId marks a stored row, which is updated. Zero means a new
                // profile, which is inserted unless isEmpty reports nothing to store.
                if (profile.innerId != 0) {
                    val isUpdated = withContext(Dispatchers.IO) {
                        interactor.updateInDb(profile)
                    }
                    if (!isUpdated) {
                        showError(getString(R.string.res_error_save_atol_online_def_profile))
                        return@launch
                    }
                } else {
                    if (!profile.isEmpty()) {
                        val isInserted = withContext(Dispatchers.IO) {
                            interactor.insertInDb(profile)
                        }
                        if (!isInserted) {
                            showError(getString(R.string.res_error_save_atol_online_def_profile))
                            return@launch
                        }
                    }
                }

                // The web service is rebuilt only from the default profile.
                if (profile.isDefault) {
                    rebuildWebService(profile = profile)
                }

                notify(AtolOnlineParamsEvent.Status.PROFILE_SAVED)
            } catch (e: Exception) {
                showError(getString(R.string.res_error_save_atol_online_def_profile))
            }
        }
    }

    // Создаем профиль из старых настроек AtolOnline.
    private suspend fun createDefaultProfileFromOldPreferences() {
        try {
            // Loads the old values into Settings' fields, which are then copied into the new
            // profile.
            Settings.readAtolOnlineSettings()
            val profile = AtolOnlineProfile()
            profile.login = Settings.ATOL_ONLINE_LOGIN
            profile.password = Settings.ATOL_ONLINE_PASSWORD
            profile.groupcode = Settings.ATOL_ONLINE_GROUPCODE
            profile.kktInn = Settings.ATOL_ONLINE_KKT_INN

            // An empty migrated profile is not stored, so the name and the address are filled in
            // after the test. Any error is shown instead of thrown, so loadProfiles still
            // refreshes the list.
            if (!profile.isEmpty()) {
                profile.name = getString(R.string.res_atol_settings_profile_default_name)
                // An empty stored address falls back to the production environment address.
                profile.address = if (Settings.ATOL_ONLINE_ADDRESS == "") {
                    DMEnums.AtolOnlineEnvironment.PRODUCTION.address
                } else {
                    Settings.ATOL_ONLINE_ADDRESS
                }
                profile.isDefault = true
                withContext(Dispatchers.IO) {
                    interactor.insertInDb(profile)
                }
            }
        } catch (e: Exception) {
            showError(getString(R.string.res_error_create_atol_online_def_profile))
        }
    }

    /**
     * Routes each edit status to its binder setter; any other status is ignored.
     */
    fun updateField(status: AtolOnlineParamsEvent.Status, value: String) {
        when (status) {
            AtolOnlineParamsEvent.Status.EDIT_NAME -> binder.updateName(value)
            AtolOnlineParamsEvent.Status.EDIT_ADDRESS -> binder.updateAddress(value)
            AtolOnlineParamsEvent.Status.EDIT_LOGIN -> binder.updateLogin(value)
            AtolOnlineParamsEvent.Status.EDIT_PASSWORD -> binder.updatePassword(value)
            AtolOnlineParamsEvent.Status.EDIT_GROUP_CODE -> binder.updateGroupCode(value)
            AtolOnlineParamsEvent.Status.EDIT_INN -> binder.updateInn(value)
            AtolOnlineParamsEvent.Status.EDIT_EMAIL -> binder.updateEmail(value)
            AtolOnlineParamsEvent.Status.EDIT_CASHIER_NAME -> binder.updateCashierName(value)
            else -> {}
        }
    }

    fun onSelectNewEnvironment(selectedPosition: Int) {
        // A position without a matching environment returns null, and the selection is then
        // ignored.
        val environment = DMEnums.AtolOnlineEnvironment.getById(selectedPosition)
        environment?.let { env ->
            binder.updateEnvironment(env)

            // TEST fills the binder with the test values, PRODUCTION sets its address, and other
            // environments leave the address as the user typed it.
            when (env) {
                DMEnums.AtolOnlineEnvironment.TEST -> binder.setTestEnvironmentValues()
                DMEnums.AtolOnlineEnvironment.PRODUCTION -> binder.updateAddress(env.address)
                else -> {}
            }
        }
    }

    fun onFfd12Changed(isChecked: Boolean) = binder.onFfd12Changed(isChecked)

    fun onIsIsmOptionalChanged(isChecked: Boolean) = binder.updateIsIsmOptional(isChecked)

    fun onIsEnterCashierNameChanged(isChecked: Boolean) = binder.updateIsEnterCashierName(isChecked)

    fun onSelectSno(selectedPosition: Int) {
        // The getById result is passed to the binder without a null check.
        val sno = SnoEnumAtol.getById(selectedPosition)
        binder.updateSno(sno)
    }

    /**
     * Errors are shown rather than thrown, so setDefaultProfile still refreshes the list and
     * saveProfile still sends PROFILE_SAVED after a failed rebuild.
     */
    private suspend fun rebuildWebService(profile: AtolOnlineProfile) {
        try {
            withContext(Dispatchers.IO) {
                AtolOnlineWebservice.rebuild(profile)
            }
        } catch (e: Exception) {
            showError(getString(R.string.res_error_rebuild_atol_online_web_service))
        }
    }

    /**
     * Builds a profile from the binder's current values and compares its fields with the loaded or
     * newly created profile.
     */
    fun hasChanges(): Boolean {
        val newProfile = binder.toProfile()
        return !profile.isFieldsEquals(newProfile)
    }

    /**
     * Returns null for a position outside the list, for example position 3 when two profiles are
     * loaded.
     */
    fun getProfile(position: Int) = profiles.getOrNull(position)

    fun showError(message: String) = notify(AtolOnlineParamsEvent.Status.SHOW_ERROR, message)

    /**
     * Wraps the status and optional data into one event, sends it to the view, and logs the
     * status.
     */
    fun notify(status: AtolOnlineParamsEvent.Status, data: Any? = null) {
        notify(AtolOnlineParamsEvent(status, data))
        Log.i("AtolOnline", "notify() status=$status")
    }
}

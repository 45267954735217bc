/*
 * Backs an admin screen for network settings. Each LiveData is seeded at construction from the
 * global Settings values, and the click handlers only post a string key on dialogManagerEvent.
 * After edits reach Settings, refreshItems re-posts some of those values. rebuildApi recreates the
 * web service clients on the IO dispatcher, and onCheckConnectionSuccess runs the device-settings
 * exchange and reports its outcome on event as a VMEvent.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.interactors.ExchangeDeviceSettingsUseCase
import com.galnodex.datamobile.trade.interactors.common.AtolOnlineProfilesInteractor
import com.galnodex.dmcashbox.helpers.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdminFragmentCommonNetworkSettingsViewModel : ViewModel() {
    // region Variables
    private val atolOnlineProfilesInteractor = AtolOnlineProfilesInteractor()
    private val exchangeDeviceSettingsUseCase = ExchangeDeviceSettingsUseCase()
    // endregion Variables

    // region Events variables
    var event = SingleLiveEvent<VMEvent>()
    /**
     * Receives fixed string literals from the click handlers below; no shared constant defines
     * these keys.
     */
    var dialogManagerEvent = SingleLiveEvent<String>()
    // endregion Events variables

    // region LiveData variables
    var isAdmin = MutableLiveData<Boolean>().apply {postValue(Core.getCurrentAdminUser()?.isAdmin())}
    var settingsNetworkIP = MutableLiveData<String>().apply {postValue(Settings.WEBSERVICE_IP)}
    var settingsNetworkPort = MutableLiveData<String>().apply {postValue(Settings.WEBSERVICE_PORT.toString())}
    var settingsNetworkUsername = MutableLiveData<String>().apply {postValue(Settings.WEBSERVICE_USERNAME)}
    var settingsNetworkPassword = MutableLiveData<String>().apply {postValue(Settings.WEBSERVICE_PASSWORD)}
    /**
     * A delay of zero or less is reset to 1 and written to Settings before it is posted. For
     * example, a stored 0 shows as 1 and is saved as 1, so creating this ViewModel can write
     * settings.
     */
    var settingsNetworkDelaySync = MutableLiveData<String>().apply {
        if (Settings.DELAY_NETWORK_SYNC <= 0) {
            Settings.DELAY_NETWORK_SYNC = 1
            Settings.writeSettings()
        }

        postValue(Settings.DELAY_NETWORK_SYNC.toString())
    }
    var settingsNetworkUseLoadDataAsService = MutableLiveData<Boolean>().apply {postValue(Settings.USE_SERVICE_LOAD_DATA)}
    /**
     * Applies the same rule to the load-data interval: any value of zero or less becomes 1 and is
     * saved.
     */
    var settingsNetworkLoadDataAsServiceInterval = MutableLiveData<String>().apply {
        if (Settings.DELAY_NETWORK_LOAD_DATA <= 0) {
            Settings.DELAY_NETWORK_LOAD_DATA = 1
            Settings.writeSettings()
        }
        postValue(Settings.DELAY_NETWORK_LOAD_DATA.toString())
    }
    // endregion LiveData variables

    internal fun refreshItems() {
        settingsNetworkDelaySync.postValue(Settings.DELAY_NETWORK_SYNC.toString())
        settingsNetworkUseLoadDataAsService.postValue(Settings.USE_SERVICE_LOAD_DATA)
        settingsNetworkLoadDataAsServiceInterval.postValue(Settings.DELAY_NETWORK_LOAD_DATA.toString())
    }

    fun onNetworkIPClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_IP")
    }
    fun onNetworkPortClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_PORT")
    }
    fun onNetworkUsernameClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_USERNAME")
    }
    fun onNetworkPasswordClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_PASSWORD")
    }
    fun onNetworkDelaySyncClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_DELAY_SYNC")
    }
    fun onNetworkUseLoadDataAsServiceClick() {
        dialogManagerEvent.postValue("SWITCH_USE_LOAD_DATA_AS_SERVICE")
    }
    fun onNetworkLoadDataAsServiceIntervalClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_LOAD_DATA_INTERVAL")
    }
    fun onCheckConnectionClick() {
        dialogManagerEvent.postValue("CHECK_CONNECTION")
    }

    /**
     * Rebuilds the main web service first. If either rebuild throws, the remaining step is skipped
     * and a RebuildError failure is posted.
     */
    suspend fun rebuildApi() {
        withContext(Dispatchers.IO) {
            try {
                App.webservice.rebuild()

                // rebuild Atol Online Webservice
                val defaultProfile = atolOnlineProfilesInteractor.getDefaultProfile()
                // The Atol Online client is rebuilt only when a default profile exists and is not
                // empty; otherwise it is left as it was.
                if (defaultProfile != null && !defaultProfile.isEmpty()) {
                    App.atolOnlineWebservice.rebuild(atolProfile = defaultProfile)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                LogManager.writeError(LogTag.WEB_SERVICE, ex)
                event.postValue(VMEvent.Failed(Failure.WebService.RebuildError(ex = ex)))
            }
        }
    }

    suspend fun onCheckConnectionSuccess() {
        // Only the exchange call runs on the IO dispatcher; the branching below runs in the
        // caller's context.
        val result = withContext(Dispatchers.IO){ exchangeDeviceSettingsUseCase.run(null) }

        if (result is Either.Right) {
            val resultInfo = result.b
            // The sent flag is checked first, so when both flags are true only SettingsSent is
            // posted. With neither flag set, ConnectionSuccess is posted.
            if (resultInfo.isSettingsSended)
                event.postValue(VMEvent.SettingsSent)
            else if(resultInfo.isSettingsUpdated)
                event.postValue(VMEvent.SettingsUpdated)
            else
                event.postValue(VMEvent.ConnectionSuccess)
        }

        if (result is Either.Left) {
            val failure = result.a
            // The message is null when the failure carries no exception, and the call is still
            // made.
            ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, failure.exception?.message)
            event.postValue(VMEvent.Failed(failure))
        }

    }

    /**
     * The three fixed outcomes are singletons, while Failed carries the specific Failure.
     */
    sealed class VMEvent {
        object ConnectionSuccess : VMEvent()
        object SettingsSent : VMEvent()
        object SettingsUpdated : VMEvent()
        data class Failed(val failure: Failure): VMEvent()
    }
}

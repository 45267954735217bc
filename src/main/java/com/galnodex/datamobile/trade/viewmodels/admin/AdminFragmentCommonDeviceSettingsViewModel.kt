/*
 * Exposes the device and scanner settings from the global Settings object as LiveData for an admin
 * screen, and turns each click into a fixed string key posted on one event stream for the
 * observing fragment to handle. Nothing here writes Settings: after the fragment changes a
 * setting, it calls refreshItems so the bound fields show the new values.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.dmcashbox.helpers.SingleLiveEvent
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AdminFragmentCommonDeviceSettingsViewModel : ViewModel(), CoroutineScope {

    /**
     * Work runs on the main thread, and SupervisorJob keeps one failed child coroutine from
     * cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    var isAdmin = MutableLiveData<Boolean>()
    var settingsScannerVendor = MutableLiveData<String>()
    var settingsUseCameraScanner = MutableLiveData<Boolean>()
    var settingsUseExternalScanner = MutableLiveData<Boolean>()
    var settingsExternalScannerSensitivity = MutableLiveData<String>()
    var settingsChangeScanKey = MutableLiveData<String>()
    var settingsTypeSoftScanner = MutableLiveData<String>()
    var settingsScannerVendorVisibility = MutableLiveData<Boolean>()


    init {
        // The safe call posts null when there is no current admin user, so observers should treat
        // null as not admin.
        isAdmin.postValue(Core.currentAdminUser?.isAdmin)
        settingsScannerVendor.postValue(Settings.SCANNER_DEVICE)
        settingsUseCameraScanner.postValue(Settings.USE_CAMERA_AS_SCANNER)
        settingsUseExternalScanner.postValue(Settings.USE_EXTERNAL_SCANNER)
        // Numeric settings are posted as strings so they can be shown directly as text.
        settingsExternalScannerSensitivity.postValue(Settings.EXTERNAL_SCANNER_SENSITIVITY.toString())
        settingsChangeScanKey.postValue(Settings.SCANKEY.toString())
        settingsTypeSoftScanner.postValue(Settings.SOFT_SCANNER_BTN_MODE.value.toString())
        // Visibility is set only here; refreshItems does not post it again.
        settingsScannerVendorVisibility.postValue(true)
    }

    /**
     * Re-reads the same settings as init, except isAdmin and the visibility flag, which keep their
     * first values.
     */
    fun refreshItems(){
        settingsScannerVendor.postValue(Settings.SCANNER_DEVICE)
        settingsUseCameraScanner.postValue(Settings.USE_CAMERA_AS_SCANNER)
        settingsUseExternalScanner.postValue(Settings.USE_EXTERNAL_SCANNER)
        settingsExternalScannerSensitivity.postValue(Settings.EXTERNAL_SCANNER_SENSITIVITY.toString())
        settingsChangeScanKey.postValue(Settings.SCANKEY.toString())
        settingsTypeSoftScanner.postValue(Settings.SOFT_SCANNER_BTN_MODE.value.toString())
    }

    /**
     * The observer switches on these exact strings, so renaming a key needs the matching change
     * there.
     */
    var dialogManagerEvent = SingleLiveEvent<String>()

    fun onKKMSettingsClick() {
        dialogManagerEvent.postValue("SHOW_KKM_SETTINGS")
    }

    fun onScannerVendorClick() {
        dialogManagerEvent.postValue("DIALOG_SELECTED_SCANNER")
    }

    fun onChangeScanClick() {
        dialogManagerEvent.postValue("SCAN")
    }

    fun onUseCameraScannerClick() {
        dialogManagerEvent.postValue("SWITCH_USE_CAMERA_SCANNER")
    }

    fun onUseExternalScannerClick() {
        dialogManagerEvent.postValue("SWITCH_USE_EXTERNAL_SCANNER")
    }

    fun onTypeSoftScannerClick() {
        dialogManagerEvent.postValue("DIALOG_SOFT_BUTTON_MODE")
    }

    fun onExternalScannerSensitivityClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_PORT")
    }
}

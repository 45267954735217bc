/*
 * Backs the admin screen's other-settings section by copying values from Settings and Core into
 * LiveData fields a view can observe, and by turning clicks into events. The init block seeds each
 * field with postValue, so observers get the values only after the main thread runs the queued
 * update, not at construction. refreshItems posts the Settings-backed fields again. Click handlers
 * post either a fixed string key on dialogManagerEvent or a typed Event on event.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.dmcashbox.helpers.SingleLiveEvent

class AdminFragmentCommonOtherSettingsViewModel : ViewModel() {
    /**
     * Typed click events for the logging rows, sent on event instead of as string keys on
     * dialogManagerEvent.
     */
    sealed class Event {
        object IsWriteLogClicked : Event()
        object LogDayAmountClicked : Event()
    }

    var event: SingleLiveEvent<Event> = SingleLiveEvent()
    var dialogManagerEvent: SingleLiveEvent<String> = SingleLiveEvent()


    var isAdmin: MutableLiveData<Boolean>

    var adminOtherSettingsSn: MutableLiveData<String>

    var settingsArtsViewType: MutableLiveData<String>

    var settingsOtherUseGPSTrack: MutableLiveData<Boolean>

    var settingsOtherDelayTrackGPS: MutableLiveData<String>

    var settingsAdminOtherSettingsNoSleep: MutableLiveData<Boolean>

    var settingsAdminOtherSettingsUseDemoDB: MutableLiveData<Boolean>

    var isWriteLog: MutableLiveData<Boolean>

    var logDayAmount: MutableLiveData<String>

    init {
        this.isAdmin = MutableLiveData<Boolean>().apply {
            // The safe call posts null when Core has no current admin user.
            postValue(Core.currentAdminUser?.isAdmin)
        }
        this.adminOtherSettingsSn = MutableLiveData<String>().apply {
            postValue(Core.deviceID)
        }
        this.settingsArtsViewType = MutableLiveData<String>().apply {
            postValue(Settings.ARTS_VIEW_TYPE.toTitleString(Core.context))
        }
        this.settingsOtherUseGPSTrack = MutableLiveData<Boolean>()
        this.settingsOtherDelayTrackGPS = MutableLiveData<String>().apply {
            // The location check delay must be at least 1
            if (Settings.DELAY_LOCATION_CHECK <= 0){
                Settings.DELAY_LOCATION_CHECK = 1
                Settings.writeSettings()
            }
            postValue(Settings.DELAY_LOCATION_CHECK.toString())
        }
        this.settingsAdminOtherSettingsNoSleep = MutableLiveData<Boolean>().apply {
            postValue(Settings.USE_NO_SLEEP_MODE)
        }
        this.settingsAdminOtherSettingsUseDemoDB = MutableLiveData<Boolean>()
        this.isWriteLog = MutableLiveData<Boolean>().apply {
            postValue(Settings.IS_WRITE_LOG)
        }
        this.logDayAmount = MutableLiveData<String>().apply {
            postValue(Settings.LOG_DAY_AMOUNT.toString())
        }
    }

    /**
     * Reads five Settings values again and posts them; isAdmin, the serial field and the GPS-track
     * and demo-DB flags are left unchanged.
     */
    fun refreshItems() {
        this.settingsArtsViewType.postValue(Settings.ARTS_VIEW_TYPE.toTitleString(Core.context))
        this.settingsOtherDelayTrackGPS.postValue(Settings.DELAY_LOCATION_CHECK.toString())
        this.settingsAdminOtherSettingsNoSleep.postValue(Settings.USE_NO_SLEEP_MODE)
        this.isWriteLog.postValue(Settings.IS_WRITE_LOG)
        this.logDayAmount.postValue(Settings.LOG_DAY_AMOUNT.toString())
    }

    // Click
    fun onArtsViewTypeClick() {
        // Each handler posts only a key string, so the observer of dialogManagerEvent has to match
        // this exact text.
        dialogManagerEvent.postValue("DIALOG_SELECTED_ARTS_VIEW_TYPE")

    }

    fun onExportDBClick() {

        dialogManagerEvent.postValue("EXPORT_DB")
    }

    fun onImportDBClick() {

        dialogManagerEvent.postValue("IMPORT_DB")
    }

    fun onUseGPSTrackClick() {

        dialogManagerEvent.postValue("SWITCH_USE_GPS_TRACK")
    }

    fun onDelayTrackGPSClick() {

        dialogManagerEvent.postValue("DIALOG_EDIT_DELAY_SYNC")
    }

    fun onNoSleepClick() {

        dialogManagerEvent.postValue("SWITCH_NO_SLEEP")
    }

    fun onUseDemoDBClick() {

        dialogManagerEvent.postValue("SWITCH_USE_DEMO_DB")
    }

    fun onIsWriteLogClick() {
        // Unlike the handlers above, these two send a typed Event, so the consumer can switch over
        // the sealed class.
        event.postValue(Event.IsWriteLogClicked)
    }

    fun onLogDayAmountClick() {
        event.postValue(Event.LogDayAmountClicked)
    }

}

/*
 * Admin screen for miscellaneous app settings. It binds an activity-scoped view model, seeds it
 * from the persisted Settings values, and routes the view model's event and dialog-tag streams to
 * handler methods. Most handlers write the chosen value into Settings, persist it with
 * Settings.writeSettings() and post it back to the view model so the bound layout shows it. GPS
 * tracking goes through a confirm dialog and a runtime permission request before the track service
 * is started or stopped. Database import runs on an IO coroutine while SQLiteDB is locked, and
 * demo-database work is handed to a lazily created DMDemoDB that reports back through the listener
 * callbacks.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.PermissionChecker
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMDemoDB
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.ExportDbHelper
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDemoDBSetterListener
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBinding
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonOtherSettingsViewModel

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AdminFragmentCommonOtherSettings : DMBaseFragment(), OnDemoDBSetterListener, CoroutineScope {
    /**
     * IO dispatcher plus SupervisorJob: launched blocks run off the main thread, and a failing
     * child does not cancel the scope or its other children.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Request code sent with the location permission request.
     */
    private val REQUEST_CODE_GPS_RUNTIME_PERMISSIONS = 100

    private var dmDemoDB: DMDemoDB? = null
    /**
     * Creates DMDemoDB on first use and registers this fragment as its listener, so later enable
     * and disable calls reuse one instance and their results arrive in the onDemoDB callbacks.
     */
    private fun getDmDemoDBObject(): DMDemoDB {
        if (dmDemoDB == null) {
            dmDemoDB = DMDemoDB()
            dmDemoDB!!.setOnDemoDBSetterListener(this)
        }
        return dmDemoDB!!
    }

    private lateinit var viewModel: AdminFragmentCommonOtherSettingsViewModel

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val binding: AdminFragmentCommonOtherSettingsBinding = DataBindingUtil.inflate(inflater!!, R.layout.admin_fragment_common_other_settings, container, false)
        // Scoped to the activity rather than the fragment, so the same view model instance
        // outlives this view and is returned on every later inflation.
        viewModel = ViewModelProviders.of(activity).get(AdminFragmentCommonOtherSettingsViewModel::class.java)
        binding.viewModel = viewModel
        // Needed so LiveData bound in the layout pushes updates to the views.
        binding.lifecycleOwner = this

        // postValue applies the value on the main thread later, so the switches pick up the
        // persisted flags after this method returns.
        viewModel.settingsOtherUseGPSTrack.postValue(Settings.USE_GPS_TRACKER)
        viewModel.settingsAdminOtherSettingsUseDemoDB.postValue(Settings.USE_DEMO_DB)

        //region init toolbar
        parentActivity = activity as DMBaseFragmentActivity
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_settings_common),
            null,
            R.menu.toolbar_empty,
            R.mipmap.ic_menu_white
        )
        parentActivity.setAppBarElevation(0)
        //endregion

        viewModel.event.observe(this) { event_ -> handleVMEvent(event_) }
        viewModel.dialogManagerEvent.observe(this) { tag_ -> dialogManager(tag_) }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the serial-number field copies the device ID to the clipboard.
        requireView().findViewById<TextInputEditText>(R.id.adminOtherSettingsSnET).setOnClickListener {
            onDeviceIdClick()
        }
    }

    override fun updateContent() {
        super.updateContent()
        viewModel.refreshItems()
    }

    private fun handleVMEvent(event_: AdminFragmentCommonOtherSettingsViewModel.Event?) {
        when (event_) {
            AdminFragmentCommonOtherSettingsViewModel.Event.IsWriteLogClicked -> onIsWriteLogClick()
            AdminFragmentCommonOtherSettingsViewModel.Event.LogDayAmountClicked -> onLogDayAmountClick()
            // LiveData can deliver null, which is ignored.
            null -> {}
        }
    }

    /**
     * Tags sent by the view model select the handler; unknown tags are ignored.
     */
    private fun dialogManager(tag_: String?) {
        when (tag_) {
            "SWITCH_USE_DEMO_DB" -> onUseDemoDBClick()
            "SWITCH_NO_SLEEP" -> onNoSleepClick()
            "SWITCH_USE_GPS_TRACK" -> onUseGPSTrackClick()
            "DIALOG_EDIT_DELAY_SYNC" -> onDelayTrackGPSClick()
            "DIALOG_SELECTED_ARTS_VIEW_TYPE" -> showDialogArtsViewType()
            "EXPORT_DB" -> onExportDBClick()
            "IMPORT_DB" -> onImportDBClick()
        }
    }

    private fun showDialogArtsViewType() {
        try {
            val artsViewTypeArray = parentActivity.resources.getStringArray(R.array.res_arts_view_type)
            // The enum id is used as the list index, and getById(selectedPos) in the callback maps
            // the chosen index back, so the array order must match the ids.
            val selectedPosition = Settings.ARTS_VIEW_TYPE.id

            val dialog = DMNewListDialog.createInstance(
                context!!,
                Utils.getResourcesString(R.string.res_dialog_choice_arts_view_type),
                artsViewTypeArray,
                selectedPosition,
                { selectedItem: String, selectedPos: Int ->
                    Settings.ARTS_VIEW_TYPE = Enums.ArtsViewType.getById(selectedPos)
                    // Persisted before the view model is updated, so the displayed text only
                    // changes after the setting is stored.
                    Settings.writeSettings()
                    viewModel.settingsArtsViewType.postValue(selectedItem)
                }
            )
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun onExportDBClick() {
        try {
            ExportDbHelper.exec()
            // Reached only if exec() returns without throwing.
            Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_db_was_exported_success))
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }
    }

    private fun onImportDBClick() {
        try {
            val dialog = DMNewWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_settings_db_restore_dialog), null)
            // The wait dialog is shown before the coroutine starts and is dismissed inside it on
            // every path: success, missing source, or exception.
            dialog.show(fragmentManager, "IMPORT_DIALOG")

            // Copies the saved database file over the working one while the database is locked
            launch {
                // Locks the database before its file is overwritten, and every path below unlocks
                // it again.
                SQLiteDB.setDBLocked(true)

                // Source is dmtrade.db in the database folder; it is copied over the working
                // database at Core.dbPath.
                val pathSourceDB = Core.FOLDER_DM_DATABASE + "/dmtrade.db"
                val pathDestinationDB = Core.dbPath

                val destinationDB = File(pathDestinationDB)
                val sourceDB = File(pathSourceDB)

                try {
                if (sourceDB.exists()) {
                    // Opening the FileOutputStream truncates the destination, then transferFrom
                    // copies from position 0 for the source's size; use closes both channels even
                    // on failure.
                    FileInputStream(sourceDB).channel.use { src ->
                    FileOutputStream(destinationDB).channel.use { dst ->
                    dst.transferFrom(src, 0, src.size())
                    }
                    }

                    // Asks the media scanner to index the source file.
                    val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val contentUri = Uri.fromFile(sourceDB)
                    scanFileIntent.data = contentUri
                    parentActivity.sendBroadcast(scanFileIntent)

                    Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_db_was_imported_success))
                    SQLiteDB.setDBLocked(false)

                    dialog.dismiss()
                } else {
                    // No saved copy exists: the lock is released and the dialog closed with no
                    // message shown.
                    SQLiteDB.setDBLocked(false)
                    dialog.dismiss()
                }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    SQLiteDB.setDBLocked(false)
                    dialog.dismiss()
                    Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
        }
    }

    /**
     * The switch value already holds its new state. True opens a confirm dialog, where yes enables
     * tracking if both permissions are held or requests them; the result then arrives in
     * onRequestPermissionsResult. No turns the switch back off. False disables tracking directly.
     */
    private fun onUseGPSTrackClick() = if (viewModel.settingsOtherUseGPSTrack.value!!) {
        val dialog = DMYesNoDialog.newInstance(
            null,
            Utils.getResourcesString(R.string.res_settings_gps_commit)
        )
        dialog.setPositiveButtonClick { _, _ ->
            if (hasGpsPermissions()) {
                enableGpsTracker()
            } else {
                requestGpsLocationRuntimePermissions()
            }
        }
        dialog.setNegativeButtonClick { _, _ ->
            viewModel.settingsOtherUseGPSTrack.postValue(false)
            disableGpsTracker()
        }
        dialog.show(parentActivity.supportFragmentManager, "DIALOG_COMMIT_GPS")
    } else {
        disableGpsTracker()
    }

    private fun hasGpsPermissions(): Boolean {
        // Both coarse and fine location must be granted.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
    }

    private fun requestGpsLocationRuntimePermissions() {
        try {
            // Below Android M no request is made, since location permissions are granted at
            // install time there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_CODE_GPS_RUNTIME_PERMISSIONS
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The request code is not checked; the grant state is read again and decides between enabling
     * and disabling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (hasGpsPermissions()) {
            enableGpsTracker()
        } else {
            disableGpsTracker()
        }
    }

    /**
     * Stores and persists the flag, updates the switch, then initializes the track service.
     */
    private fun enableGpsTracker() {
        Settings.USE_GPS_TRACKER = true
        Settings.writeSettings()
        viewModel.settingsOtherUseGPSTrack.postValue(true)
        App.getTrackService().init(context!!)
    }

    private fun disableGpsTracker() {
        Settings.USE_GPS_TRACKER = false
        Settings.writeSettings()
        viewModel.settingsOtherUseGPSTrack.postValue(false)
        App.getTrackService().stop()
    }

    private fun onDelayTrackGPSClick() {
        val title = getString(R.string.res_settings_delay_gps)
        // The dialog starts with the current delay text and accepts digits only.
        val dialog = DMInputTextDialog.newInstance(title, null, viewModel.settingsOtherDelayTrackGPS.value, InputType.TYPE_CLASS_NUMBER)
        dialog.setOnDialogInputTextListener { input, _ ->
            var newDelay: Int = Utils.stringToInt(input)
            // Values of zero or less are raised to 1, so input "0" stores and shows 1; the track
            // service is then restarted with the new delay.
            if (newDelay <= 0) {
                newDelay = 1
            }
            Settings.DELAY_LOCATION_CHECK = newDelay
            Settings.writeSettings()

            viewModel.settingsOtherDelayTrackGPS.postValue(newDelay.toString())
            App.getTrackService().restart(context!!)
        }
        dialog.show(fragmentManager, "DIALOG_EDIT_DELAY_SYNC")
    }

    private fun onNoSleepClick() {
        // The switch has already toggled, so its current value is copied into Settings and
        // persisted.
        Settings.USE_NO_SLEEP_MODE = viewModel.settingsAdminOtherSettingsNoSleep.value!!
        Settings.writeSettings()
    }

    /**
     * Reads the switch after the toggle: on asks for confirmation to fill the demo database, off
     * asks to delete it.
     */
    private fun onUseDemoDBClick() = if (viewModel.settingsAdminOtherSettingsUseDemoDB.value!!) {
        showDialogEnableDemo()
    } else {
        showDialogDisableDemo()
    }

    private fun onDeviceIdClick() {
        val deviceID = Core.deviceID
        // The clip has no label; only the device ID text is placed on the clipboard.
        val clip: ClipData = ClipData.newPlainText(null, deviceID)
        val clipboard: ClipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(clip)
        // Confirms the copy with a toast that shows the ID.
        Utils.showToastAsync("ID устройства \"$deviceID\" скопировано в буфер обмена")
    }

    private fun showDialogEnableDemo() {
        try {
            // Cancelling posts the persisted Settings.USE_DEMO_DB back to the switch, undoing the
            // toggle on screen.
            val dialog = DMDemoDB.getEnableDialog()!!
            // The outcome is reported through onDemoDBEnabledSuccess or onDemoDBEnabledError.
            dialog.setPositiveButtonClick { _, _ -> getDmDemoDBObject().enable() }
            dialog.setNegativeButtonClick { _, _ ->
                viewModel.settingsAdminOtherSettingsUseDemoDB.postValue(Settings.USE_DEMO_DB)
            }
            dialog.show(parentActivity.supportFragmentManager, "FillDMDemoDB")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showDialogDisableDemo() {
        try {
            val dialog = DMDemoDB.getDeleteDialog()!!
            // The outcome is reported through onDemoDBDisabledSuccess or onDemoDBDisabledError;
            // cancelling resets the switch the same way as enabling does.
            dialog.setPositiveButtonClick { _, _ -> getDmDemoDBObject().disable() }
            dialog.setNegativeButtonClick { _, _ ->
                viewModel.settingsAdminOtherSettingsUseDemoDB.postValue(Settings.USE_DEMO_DB)
            }
            dialog.show(parentActivity.supportFragmentManager, "DeleteDemoDB")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun onIsWriteLogClick() {
        // A null value is treated as false.
        val isWriteLog = viewModel.isWriteLog.value ?: false
        Settings.IS_WRITE_LOG = isWriteLog
        Settings.writeSettings()
    }

    private fun onLogDayAmountClick() {
        val title = getString(R.string.res_admin_settings_log_day_amount)
        val dialog = DMInputTextDialog.newInstance(title, null, viewModel.logDayAmount.value, InputType.TYPE_CLASS_NUMBER)
        dialog.setOnDialogInputTextListener { input, _ ->
            val dayAmount = Utils.stringToInt(input)
            // Values below 1 are rejected: the dialog closes and an error naming the minimum of 1
            // is shown, leaving Settings unchanged.
            if (dayAmount < 1) {
                dialog.dismiss()
                val err = String.format(Utils.getResourcesString(R.string.res_error_min_log_day_amount_with_data), 1)
                Utils.showError(err)
            } else {
                Settings.LOG_DAY_AMOUNT = dayAmount
                Settings.writeSettings()

                // The parsed integer is stored, but the raw input text is shown, so "07" is saved
                // as 7 and displayed as "07".
                viewModel.logDayAmount.postValue(input)
            }
        }
        dialog.show(fragmentManager, "DIALOG_EDIT_LOG_DAY_AMOUNT")
    }

    /**
     * Called by DMDemoDB when filling the demo database finishes; the other three callbacks report
     * fill errors and deletion results in the same way.
     */
    override fun onDemoDBEnabledSuccess() {
        Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_filling_demo_db_success))
    }

    override fun onDemoDBEnabledError(mError: String) {
        Utils.showError(Utils.getResourcesString(R.string.res_state_filling_demo_db_error), mError)
    }

    override fun onDemoDBDisabledSuccess() {
        Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_deleting_demo_db_success))
    }

    override fun onDemoDBDisabledError(mError: String) {
        Utils.showError(Utils.getResourcesString(R.string.res_state_deleting_demo_db_error), mError)
    }
}

/*
 * Lets an administrator configure scanner and register-device settings, writing each change
 * straight to the global Settings object and persisting it with Settings.writeSettings. The layout
 * is bound to an activity-scoped view model, whose dialogManagerEvent emits string tags that
 * dialogManager routes to the matching click handler. Each handler opens a list, text-input or
 * wait dialog and, on confirmation, updates Settings, saves it and posts the new value back to the
 * view model so the bound views refresh. The scan-key wait dialog and its countdown timer cancel
 * each other, so whichever ends first closes both.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonDevicesSettingsBinding
import com.galnodex.datamobile.trade.forms.common.devices.CommonFragmentKKMOperations
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel

class AdminFragmentCommonDevicesSettings : DMBaseFragment() {
    private lateinit var viewModel: AdminFragmentCommonDeviceSettingsViewModel
    private lateinit var mSoftButtonModes: Array<String>
    /**
     * Assigned anew on each startWaitDialog call; the wait dialog's key listener cancels it, and
     * that listener can only fire after the timer has been created and started.
     */
    private lateinit var btnWaitingTimer: CountDownTimer

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = DataBindingUtil.inflate<AdminFragmentCommonDevicesSettingsBinding>(
            inflater!!,
            R.layout.admin_fragment_common_devices_settings,
            container,
            false
        )

        // Scoping to the activity rather than the fragment keeps one view model instance for the
        // whole activity, so its state outlives a recreated fragment view.
        viewModel = ViewModelProviders.of(activity).get(AdminFragmentCommonDeviceSettingsViewModel::class.java)

        view.viewModel = viewModel
        view.lifecycleOwner = this

        // Tags arrive as plain strings; any tag not listed in dialogManager is silently ignored.
        viewModel.dialogManagerEvent.observe(this, Observer { dialogManager(it) })

        parentActivity = activity as DMBaseFragmentActivity
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_settings_common),
            null,
            R.menu.toolbar_empty,
            R.mipmap.ic_menu_white
        )
        parentActivity.setAppBarElevation(0)

        mSoftButtonModes = parentActivity.resources.getStringArray(R.array.res_soft_scanner_modes)

        // The enum's numeric value is used as an index into the string array, so the array order
        // must follow the enum; for example, value 1 shows the second label.
        viewModel.settingsTypeSoftScanner.postValue(mSoftButtonModes[Settings.SOFT_SCANNER_BTN_MODE.value])

        // The scanner vendor setting is hidden for the PAX A77 device
        if (Settings.SCANNER_DEVICE == "PAX A77") {
            viewModel.settingsScannerVendorVisibility.postValue(false)
        } else {
            viewModel.settingsScannerVendorVisibility.postValue(true)
        }

        return view.root
    }

    override fun updateContent() {
        super.updateContent()
        // Reloads the view model's items whenever the base fragment asks for fresh content.
        viewModel.refreshItems()
    }

    private fun dialogManager(tag: String?) {
        if (tag != null) {
            when (tag) {
                "DIALOG_SOFT_BUTTON_MODE" -> onTypeSoftScannerClick()
                "DIALOG_SELECTED_SCANNER" -> showDialogSelectedScanner()
                "SWITCH_USE_EXTERNAL_SCANNER" -> onUseExternalScannerClick()
                "SWITCH_USE_CAMERA_SCANNER" -> onUseCameraScannerClick()
                "DIALOG_EDIT_PORT" -> onExternalScannerSensitivityClick()
                "SCAN" -> startWaitDialog("SCAN")
                "SHOW_KKM_SETTINGS" -> showKKMSettings()
            }
        }
    }

    private fun showKKMSettings() {
        parentActivity.setFragment(
            CommonFragmentKKMOperations(),
            null,
            parentActivity.TAG_FRAGMENT,
            true
        )
    }

    private fun onUseExternalScannerClick() {
        // A null switch state is stored as false before saving.
        Settings.USE_EXTERNAL_SCANNER = viewModel.settingsUseExternalScanner.value ?: false
        Settings.writeSettings()
    }

    private fun onUseCameraScannerClick() {
        Settings.USE_CAMERA_AS_SCANNER = viewModel.settingsUseCameraScanner.value ?: false
        Settings.writeSettings()
    }

    private fun onTypeSoftScannerClick() {
        val dlg = DMNewListDialog.createInstance(
            context,
            getString(R.string.res_soft_scanner_button_modes),
            mSoftButtonModes,
            Settings.SOFT_SCANNER_BTN_MODE.value,
            { item, index ->
                Settings.SOFT_SCANNER_BTN_MODE = DMEnums.DMSoftScannerButtonMode.fromId(index)
                // The picked row index is turned back into the enum with fromId, and the label
                // text is posted to the view model, so the stored value and the displayed text
                // come from the same row.
                Settings.writeSettings()
                viewModel.settingsTypeSoftScanner.postValue(item)
            }
        )
        dlg.show()
    }

    private fun onExternalScannerSensitivityClick() {

        val dialog =
            DMInputTextDialog.newInstance(
                getString(R.string.res_settings_external_scanner_sensitivity),
                null,
                viewModel.settingsExternalScannerSensitivity.value,
                InputType.TYPE_CLASS_NUMBER
            )
        dialog.setOnDialogInputTextListener { value, _ ->
            Settings.EXTERNAL_SCANNER_SENSITIVITY = Utils.stringToInt(value)
            Settings.writeSettings()
            viewModel.settingsExternalScannerSensitivity.postValue(value)
        }
        dialog.show(fragmentManager, "DIALOG_EDIT_PORT")
    }

    private fun showDialogSelectedScanner() {
        try {
            val items = parentActivity.resources.getStringArray(R.array.res_scanner_devices)
            val choiceScannerDialog = DMNewListDialog.createInstance(
                context,
                Utils.getResourcesString(R.string.res_dialog_choice_scanner_device),
                items,
                Settings.SCANNER_DEVICE,
                { value, _ ->
                    Settings.SCANNER_DEVICE = value
                    // The scanner set on Core is cleared before the new device choice is saved.
                    Core.setScanner(null)
                    Settings.writeSettings()
                    viewModel.settingsScannerVendor.postValue(value)

                    // Choosing PAX A77 hides the vendor row and resets the saved scan key to 0;
                    // any other device keeps its current scan key.
                    if (Settings.SCANNER_DEVICE == "PAX A77") {
                        viewModel.settingsScannerVendorVisibility.postValue(false)
                        Settings.SCANKEY = 0
                        Settings.writeSettings()
                    } else {
                        viewModel.settingsScannerVendorVisibility.postValue(true)
                    }

                }
            )
            choiceScannerDialog.setCanceledOnTouchOutside(false)
            choiceScannerDialog.show()
        } catch (e: Exception) {
            // An exception while building or showing the list is printed and reported in an error
            // dialog instead of crashing the screen.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    // Waits up to 10 seconds for a key press and stores the pressed key code
    private fun startWaitDialog(mTagKey: String) {
        val waitingDialog = ProgressDialog(activity)
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // A maximum of 10 matches the ten one-second ticks of the timer below.
        waitingDialog.max = 10

        waitingDialog.setTitle(parentActivity.resources.getString(R.string.res_settings_hint_press_button))

        waitingDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (mTagKey == "SCAN") {
                    run {
                        Settings.SCANKEY = keyCode
                        viewModel.settingsChangeScanKey.postValue("" + Settings.SCANKEY)
                    }
                }
                // Settings are saved for any tag, but SCANKEY only changes when the tag is SCAN.
                Settings.writeSettings()
                btnWaitingTimer.cancel()
                waitingDialog.cancel()
            }
            // Returning false leaves the key unconsumed, so the dialog's own key handling, such as
            // Back, still runs.
            false
        })

        // Runs for 10000 ms and ticks every 1000 ms; a timeout only closes the dialog and leaves
        // SCANKEY as it was.
        btnWaitingTimer = object : CountDownTimer(10000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                waitingDialog.setMessage("" + millisUntilFinished / 1000)
                // Shows whole seconds left and elapsed; for example, 7400 ms remaining gives the
                // message "7" and progress 3.
                waitingDialog.progress = (10 - millisUntilFinished / 1000).toInt()
            }

            override fun onFinish() {
                waitingDialog.cancel()
            }
        }.start()

        waitingDialog.show()
    }
}

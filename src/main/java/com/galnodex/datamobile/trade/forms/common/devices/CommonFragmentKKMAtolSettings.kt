/*
 * Shows and edits the connection settings of an ATOL cash register, which are kept as one JSON
 * string in Settings.KKM_UNIVERSAL_ATOL_SETTINGS. onCreateView loads that string into the
 * JSONObject field, asking the Fptr driver for its defaults when the string is empty. setUI then
 * fills every row and switch from the JSON. Each row's click handler opens a list or text dialog
 * and passes the choice to setSingleSetting, which writes the whole JSON back at once. A separate
 * Bluetooth path checks permissions, reads paired devices on the IO dispatcher and stores the
 * chosen device's name and MAC in Settings.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import android.text.InputType.TYPE_CLASS_TEXT
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListBTDevicesDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.FiscalPrintService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import ru.atol.drivers10.fptr.Fptr

import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope: work started with launch runs on the main thread. SupervisorJob
 * keeps one failed child from cancelling the others.
 */
class CommonFragmentKKMAtolSettings : DMBaseFragment(), CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Working copy of the driver settings that every handler reads and edits. Because the property
     * is named JSONObject, it hides the class name inside this class, so the constructor calls
     * below spell out org.json.JSONObject. It stays null until onCreateView runs, and every use
     * goes through ?. for that reason.
     */
    var JSONObject: JSONObject? = null
    companion object {
        private const val BLUETOOTH_PERMISSION_REQUEST_CODE = 1
        /**
         * Opens this screen in the given activity with an empty argument bundle; a null activity
         * makes this do nothing.
         */
        fun open(activity: DMBaseFragmentActivity?) {
            val bundle = Bundle()
            activity?.setFragment(CommonFragmentKKMAtolSettings(), bundle, null, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.common_fragment_kkm_atol_settings, container, false).also {
            // An empty stored string means nothing was saved yet. In that case the driver's
            // default settings JSON is taken as the starting point and saved into Settings, so
            // later opens take the else branch.
            JSONObject = if(Settings.KKM_UNIVERSAL_ATOL_SETTINGS == ""){
                // Creates a temporary driver instance only to read its settings; destroy sits in
                // finally so the instance is freed even if reading the settings throws.
                Settings.KKM_UNIVERSAL_ATOL_SETTINGS = Fptr(Core.getContext()).let { fptr ->
                    try {
                        fptr.settings
                    } finally {
                        fptr.destroy()
                    }
                }
                // Both branches parse the same Settings string; a string that is not valid JSON
                // throws here and the view is not returned.
                org.json.JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
            } else {
                org.json.JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUI uses requireView, so it can only run here, after onCreateView has returned the
        // inflated view.
        setUI()
        parentActivity.initToolbar(Utils.getResourcesString(R.string.res_settings_current_kkm_settings), null, R.menu.toolbar_atol_settings, R.mipmap.ic_back_white).also {
            // The toolbar back arrow runs this fragment's onBackPressed first and then the
            // activity's, so the fragment's own step runs before the screen closes.
            setToolbarNavigationOnClickListener{
                onBackPressed()
                parentActivity.onBackPressed()
            }
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsModel).setOnClickListener {
            try{
                val titlesArr = parentActivity.resources.getStringArray(R.array.res_atol_kkt_model_type)
                // The dialog is preselected with the stored model's display name; a missing
                // "Model" key gives "" from optString, which maps to "Автоматически (АТОЛ)".
                val dialog = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.atol_dto10_settings_choose_kkt_model), titlesArr, getModelByNumber(JSONObject?.optString("Model")), { o, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsModel).subtitle = o.toString()
                    // The picked display name is turned back into the driver's numeric code before
                    // saving, e.g. "АТОЛ 22Ф" → "63".
                    setSingleSetting("Model", (getNumberByModel(o.toString())))
                })

                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception){
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
            }
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsAccessPassword).setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                requireView().findViewById<DMSubtitleView>(
                    R.id.dmstAtolDto10SettingsAccessPassword
                ).getTitle(), null, requireView().
                            findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsAccessPassword).
                            getSubtitle(),
                TYPE_CLASS_TEXT
            ).also {
                // Saves the typed text as the access password and shows it in the row; the row's
                // current subtitle is the dialog's starting text.
                it.setOnDialogInputTextListener{msg, _ ->
                    setSingleSetting("AccessPassword", msg)
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsAccessPassword).subtitle = msg
                }
            }
            dialog.show(fragmentManager, "DIALOG_PROFILE_NAME")
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsUserPassword).setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                requireView().findViewById<DMSubtitleView>(
                    R.id.dmstAtolDto10SettingsUserPassword
                ).getTitle(), null, requireView().
                        findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsUserPassword).
                        getSubtitle(),
                TYPE_CLASS_TEXT
            ).also {
                // Same flow as the access password, for the "UserPassword" key.
                it.setOnDialogInputTextListener{msg, _ ->
                    setSingleSetting("UserPassword", msg)
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsUserPassword).subtitle = msg
                }
            }
            dialog.show(fragmentManager, "DIALOG_PROFILE_NAME")
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsPort).setOnClickListener {
            try{
                val titlesArr = parentActivity.resources.getStringArray(R.array.res_atol_kkt_connection_type)
                // Preselects the current connection type; a missing or unknown "Port" value is
                // shown as Bluetooth.
                val dialog = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.atol_dto10_settings_choose_kkt_connection_type), titlesArr, getPortByNumber(JSONObject?.optString("Port")), { o, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsPort).subtitle = o.toString()
                    setSingleSetting("Port", (getNumberByPort(o.toString())))
                    // Choosing Bluetooth (code "3") also sets the app-wide register type to
                    // ATOL_UNIVERSAL and saves the general settings; choosing TCP/IP does not
                    // change that setting.
                    if(getNumberByPort(o.toString())=="3"){
                        Settings.KKM = DMEnums.TypeKKM.ATOL_UNIVERSAL
                        Settings.writeSettings()
                    }
                    // setUI is rerun so the rows for the chosen connection type are shown and the
                    // others are hidden.
                    setUI()
                })

                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception){
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
            }
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                requireView().findViewById<DMSubtitleView>(
                    R.id.dmstAtolDto10SettingsDevice
                ).getTitle(), null, requireView().
                        findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).
                        getSubtitle(),
                TYPE_CLASS_TEXT
            ).also {
                // Only the row text changes here; this handler makes no setSingleSetting call, and
                // setUI disables this row.
                it.setOnDialogInputTextListener{msg, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).subtitle = msg
                }
            }
            dialog.show(fragmentManager, "DIALOG_PROFILE_NAME")
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsOfdChannel).setOnClickListener {
            try{
                val titlesArr = parentActivity.resources.getStringArray(R.array.res_atol_kkt_ofd_channel_type)
                // The OFD channel is kept as "0" or "2"; any other stored value is shown as "Нет".
                val dialog = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.atol_dto10_settings_choose_kkt_ofd_channel), titlesArr, getOfdChannelByNumber(JSONObject?.optString("OfdChannel")), { o, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsOfdChannel).subtitle = o.toString()
                    setSingleSetting("OfdChannel", (getNumberByOfdChannel(o.toString())))
                })

                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            } catch (e: Exception){
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
            }
        }
        view.findViewById<Switch>(R.id.dmstAtolDto10SettingsAutoReconnect).setOnClickListener {
            // The switch state is first put into the JSON as a boolean, then setSingleSetting
            // replaces it with the string "true" or "false". setUI reads both forms the same way,
            // since optString gives "true" for either.
            JSONObject?.put("AutoReconnect", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsAutoReconnect).isChecked)
            setSingleSetting("AutoReconnect", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsAutoReconnect).isChecked.toString())
        }
        view.findViewById<Switch>(R.id.dmstAtolDto10SettingsInverseCashbox).setOnClickListener {
            // Same pattern as AutoReconnect, for the "InvertCashDrawerStatus" key.
            JSONObject?.put("InvertCashDrawerStatus", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsInverseCashbox).isChecked)
            setSingleSetting("InvertCashDrawerStatus", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsInverseCashbox).isChecked.toString())
        }
        view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).setOnClickListener {
            // Same pattern, for "AutoEnableBluetooth"; this switch is shown only when the port is
            // Bluetooth.
            JSONObject?.put("AutoEnableBluetooth", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).isChecked)
            setSingleSetting("AutoEnableBluetooth", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).isChecked.toString())
        }
        view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).setOnClickListener {
            // Same pattern, for "AutoDisableBluetooth".
            JSONObject?.put("AutoDisableBluetooth", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).isChecked)
            setSingleSetting("AutoDisableBluetooth", view.findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).isChecked.toString())
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsBluetoothDevices).setOnClickListener {
            // Starts the permission check and paired-device picker; the chosen device goes to
            // Settings, not to the JSON.
            selectKkmFromBluetoothDevices()
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                requireView().findViewById<DMSubtitleView>(
                    R.id.dmstAtolDto10SettingsDeviceIpAddress
                ).getTitle(), null, requireView().
                        findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).
                        getSubtitle(),
                TYPE_CLASS_TEXT
            ).also {
                it.setOnDialogInputTextListener{msg, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).subtitle = msg
                    setSingleSetting("IPAddress", msg)
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).subtitle =
                        "${JSONObject?.optString("IPAddress")}:${JSONObject?.optString("IPPort")}"
                }
            }
            dialog.show(fragmentManager, "DIALOG_PROFILE_NAME")
        }
        view.findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                requireView().findViewById<DMSubtitleView>(
                    R.id.dmstAtolDto10SettingsDevicePort
                ).getTitle(), null, requireView().
                        findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).
                        getSubtitle(),
                TYPE_CLASS_TEXT
            ).also {
                // Mirror of the IP address handler for "IPPort"; the save again comes before the
                // combined "address:port" subtitle is rebuilt from the JSON.
                it.setOnDialogInputTextListener{msg, _ ->
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).subtitle = msg
                    setSingleSetting("IPPort", msg)
                    requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).subtitle =
                        "${JSONObject?.optString("IPAddress")}:${JSONObject?.optString("IPPort")}"
                }
            }
            dialog.show(fragmentManager, "DIALOG_PROFILE_NAME")
        }
    }

    /**
     * Asks FiscalPrintService for the register status when leaving the screen, after the base
     * class's handling. It returns false whatever that status is.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        FiscalPrintService.getStatus()
        return false
    }

    /**
     * Copies every stored value into its row. Missing keys become "" through optString, so text
     * rows go blank, switches go off and list rows show the mapping's default text. It is safe to
     * call again after any change.
     */
    private fun setUI(){
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsModel).
        setSubtitle(getModelByNumber(JSONObject?.optString("Model")))
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsAccessPassword).
        setSubtitle(JSONObject?.optString("AccessPassword"))
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsUserPassword).
        setSubtitle(JSONObject?.optString("UserPassword"))
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsPort).
        setSubtitle(getPortByNumber(JSONObject?.optString("Port")))
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsOfdChannel).
        setSubtitle(getOfdChannelByNumber(JSONObject?.optString("OfdChannel")))
        // The combined device row is display-only; its text is set below from either the Bluetooth
        // device or the IP address and port.
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).isEnabled = false
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).
        setSubtitle(JSONObject?.optString("IPAddress"))
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).
        setSubtitle(JSONObject?.optString("IPPort"))
        requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsAutoReconnect).
        isChecked = (JSONObject?.optString("AutoReconnect")).toBoolean()
        requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsInverseCashbox).
        isChecked = (JSONObject?.optString("InvertCashDrawerStatus")).toBoolean()
        requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).
        isChecked = (JSONObject?.optString("AutoDisableBluetooth")).toBoolean()
        requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).
        isChecked = (JSONObject?.optString("AutoEnableBluetooth")).toBoolean()
        requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsBluetoothDevices).
        setSubtitle(Settings.KKM_DEVICE_MAC)

        // Since getPortByNumber maps every value other than "2" to "Bluetooth", one of these two
        // branches always runs. E.g. Port "2" hides the Bluetooth rows and shows address:port,
        // while Port "" or "1" shows the Bluetooth rows.
        if(getPortByNumber(JSONObject?.optString("Port")) == "Bluetooth"){
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).visibility = View.GONE
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).visibility = View.GONE
            requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).visibility = View.VISIBLE
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsBluetoothDevices).visibility = View.VISIBLE
            // In Bluetooth mode the device row shows the name and MAC kept in Settings, e.g. "name
            // (MAC)", not values from the JSON.
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).subtitle = "${Settings.KKM_DEVICE} (${Settings.KKM_DEVICE_MAC})"
        } else if(getPortByNumber(JSONObject?.optString("Port")) == "TCP/IP"){
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDeviceIpAddress).visibility = View.VISIBLE
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevicePort).visibility = View.VISIBLE
            requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoEnable).visibility = View.GONE
            requireView().findViewById<Switch>(R.id.dmstAtolDto10SettingsBluetoothAutoDisable).visibility = View.GONE
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsBluetoothDevices).visibility = View.GONE
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice).subtitle = "${JSONObject?.optString("IPAddress")}:${JSONObject?.optString("IPPort")}"
        }
    }

    /**
     * Stores one key and saves the whole JSON right away, so every dialog choice is saved on its
     * own with no separate save step. Values always go in as strings; a null value removes the key
     * from the JSON. The serialized text then goes to Settings and two write calls.
     */
    private fun setSingleSetting(settingName: String, value: String?){
        JSONObject?.put(settingName, value)
        Settings.KKM_UNIVERSAL_ATOL_SETTINGS = JSONObject?.toString()
        Settings.writeATOLSettings()
        Settings.writeAtolUniversalSettings()
    }

    /**
     * Converts the driver's numeric port code to the label used in the list; anything but "2"
     * (including "" or null) counts as Bluetooth.
     */
    private fun getPortByNumber(number: String?): String {
        return when (number) {
            "3" -> "Bluetooth"
            "2" -> "TCP/IP"
            else -> "Bluetooth"
        }
    }
    /**
     * Inverse of getPortByNumber, so Bluetooth → "3" and TCP/IP → "2", with unknown labels saved
     * as "3".
     */
    private fun getNumberByPort(port: String?): String {
        return when (port) {
            "Bluetooth" -> "3"
            "TCP/IP" -> "2"
            else -> "3"
        }
    }

    /**
     * Converts the stored OFD channel code to its list label; only "2" gives
     * "EthernetOverTransport".
     */
    private fun getOfdChannelByNumber(number: String?): String {
        return when (number) {
            "0" -> "Нет"
            "2" -> "EthernetOverTransport"
            else -> "Нет"
        }
    }
    /**
     * Inverse of getOfdChannelByNumber; unknown labels save as "0".
     */
    private fun getNumberByOfdChannel(ofdChannel: String?): String {
        return when (ofdChannel) {
            "Нет" -> "0"
            "EthernetOverTransport" -> "2"
            else -> "0"
        }
    }
    /**
     * Converts the stored model code to the text shown in the list, e.g. "67" → "АТОЛ 11Ф". Any
     * code not listed, including "" and "500", is shown as "Автоматически (АТОЛ)".
     */
    private fun getModelByNumber(number: String?): String {
        return when (number) {
            "93" -> "АТОЛ 1Ф"
            "67" -> "АТОЛ 11Ф"
            "78" -> "АТОЛ 15Ф"
            "81" -> "АТОЛ 20Ф"
            "63" -> "АТОЛ 22Ф"
            "57" -> "АТОЛ 25Ф"
            "87" -> "АТОЛ 27Ф"
            "61" -> "АТОЛ 30Ф"
            "80" -> "АТОЛ 50Ф"
            "64" -> "АТОЛ 52Ф"
            "62" -> "АТОЛ 55Ф"
            "75" -> "АТОЛ 60Ф"
            "69" -> "АТОЛ 77Ф"
            "72" -> "АТОЛ 90Ф"
            "82" -> "АТОЛ 91Ф"
            "84" -> "АТОЛ 92Ф"
            "90" -> "АТОЛ Sigma 7Ф"
            "91" -> "АТОЛ Sigma 8Ф"
            "86" -> "АТОЛ Sigma 10 (АТОЛ 150Ф)"
            "77" -> "АТОЛ 42ФС"
            "76" -> "Казначей ФА"
            "99999" -> "Удаленная работа"
            else -> "Автоматически (АТОЛ)"
        }
    }
    /**
     * Inverse of getModelByNumber. Any label not listed, such as "Автоматически (АТОЛ)", is saved
     * as "500", which getModelByNumber turns back into the same automatic label, so the choice
     * survives a reload.
     */
    private fun getNumberByModel(model: String?): String {
        return when (model) {
            "АТОЛ 1Ф" -> "93"
            "АТОЛ 11Ф" -> "67"
            "АТОЛ 15Ф" -> "78"
            "АТОЛ 20Ф" -> "81"
            "АТОЛ 22Ф" -> "63"
            "АТОЛ 25Ф" -> "57"
            "АТОЛ 27Ф" -> "87"
            "АТОЛ 30Ф" -> "61"
            "АТОЛ 50Ф" -> "80"
            "АТОЛ 52Ф" -> "64"
            "АТОЛ 55Ф" -> "62"
            "АТОЛ 60Ф" -> "75"
            "АТОЛ 77Ф" -> "69"
            "АТОЛ 90Ф" -> "72"
            "АТОЛ 91Ф" -> "82"
            "АТОЛ 92Ф" -> "84"
            "АТОЛ Sigma 7Ф" -> "90"
            "АТОЛ Sigma 8Ф" -> "91"
            "АТОЛ Sigma 10 (АТОЛ 150Ф)" -> "86"
            "АТОЛ 42ФС" -> "77"
            "Казначей ФА" -> "76"
            "Удаленная работа" -> "99999"
            else -> "500"
        }
    }

    /**
     * Refreshes the two rows that show the chosen Bluetooth device; with an empty or null MAC the
     * rows are left as they were.
     */
    private fun setKKMDevice(){
        if (!Utils.nullOrEmpty(Settings.KKM_DEVICE_MAC)) {
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsDevice)
                .setSubtitle("${Settings.KKM_DEVICE} (${Settings.KKM_DEVICE_MAC})")
            requireView().findViewById<DMSubtitleView>(R.id.dmstAtolDto10SettingsBluetoothDevices)
                .setSubtitle(Settings.KKM_DEVICE)
        }
    }

    //Dialog "Choice KKM Device" чтобы выбрать BT устройство которое будет ККМ
    private fun showDialogChoiceKKMBTDevices(arr: ArrayList<com.galnodex.datamobile.trade.common.objects.BluetoothDevice>) {
        // An empty list shows an error and no dialog; exceptions while building or showing the
        // dialog are reported through Utils.showError.
        try {
            if (arr.isEmpty()) {
                Utils.showError(Utils.getResourcesString(R.string.res_state_bt_devices_is_empty))
                return
            }
            val dialog =
                DMListBTDevicesDialog.newInstance(
                    Utils.getResourcesString(R.string.res_dialog_choice_kkm),
                    arr,
                    Settings.KKM_DEVICE_MAC
                )
            // The selected position is used as an index into arr, so the dialog's list order must
            // match arr. After saving, setKKMDevice updates the rows and FiscalPrintService is
            // told to disconnect from the register.
            dialog.setOnDialogListItemSelectedListener { name, position ->
                Settings.KKM_DEVICE = name.toString()
                Settings.KKM_DEVICE_MAC = arr[position].mac
                Settings.writeSettings()
                setKKMDevice()
                FiscalPrintService.startDisconnectFromKKM()
            }
            dialog.show(parentActivity.getSupportFragmentManager(), "DIALOG_SELECTED_KKM_MAC")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    //Fun selectKkmFromBluetoothDevices() выбор ККМ из связанных BT устройств
    private fun selectKkmFromBluetoothDevices() {
        // Проверяем разрешение перед сканированием
        if (checkBluetoothPermission()) {
            // The coroutine starts on the main thread, loadBTDevices moves the device read to IO,
            // and the dialog is then shown back on the main thread. A null result (the read
            // failed) shows nothing.
            launch {
                val btDevices = loadBTDevices()
                btDevices?.let {
                    showDialogChoiceKKMBTDevices(it)
                }
            }
        } else {
            // After the user answers, onRequestPermissionsResult calls this method again.
            requestBluetoothPermission()
        }
    }
    /**
     * Lists only devices already paired with the phone; no scan is made. Any exception, such as a
     * missing Bluetooth adapter leaving getDefaultAdapter null, is caught, logged and turned into
     * a null result.
     */
    private suspend fun loadBTDevices(): ArrayList<com.galnodex.datamobile.trade.common.objects.BluetoothDevice>? {
        return withContext(Dispatchers.IO) {
            try {
                val btDevices = ArrayList<com.galnodex.datamobile.trade.common.objects.BluetoothDevice>()
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // bondedDevices needs BLUETOOTH_CONNECT on Android 12 and later, which is why the
                // caller checks permissions first.
                val pairedDevices = bluetoothAdapter.bondedDevices
                for (device in pairedDevices) {
                    btDevices.add(
                        com.galnodex.datamobile.trade.common.objects.BluetoothDevice(
                            device.name,
                            device.address
                        )
                    )
                }
                btDevices
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
    private fun checkBluetoothPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Both permissions must be granted; if either is missing the caller requests both
            // together.
            PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            // Для версий ниже Android 12 BLUETOOTH и BLUETOOTH_ADMIN предоставляются автоматически
            true
        }
    }
    private fun requestBluetoothPermission() {
        // The request code lets onRequestPermissionsResult tell this request's answer apart from
        // others sent to the fragment.
        ActivityCompat.requestPermissions(
            activity as Activity,
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            ),
            BLUETOOTH_PERMISSION_REQUEST_CODE
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when {
            // An empty result array (the request was interrupted) falls through to the base class.
            // If any permission is denied, the picker does not reopen and nothing is shown.
            requestCode == BLUETOOTH_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() -> {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // With all permissions granted this retries the device selection, which now
                    // passes the permission check and loads the paired devices.
                    selectKkmFromBluetoothDevices()
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}

/*
 * Builds the settings screen where the user picks a fiscal register (KKM) type and its Bluetooth
 * device, a payment terminal type and device, and the login, password, merchant and log fields for
 * each terminal. Every choice is written into the global Settings object and saved at once,
 * through Settings.writeSettings or an ATOL-specific writer. The set... methods then refresh the
 * subtitles, and checkUIKKMType and checkUIPayTerminalType work out which rows are visible.
 * FiscalPrintService reports connection and status through the OnFiscalPrintListener callbacks,
 * which show or hide a connecting spinner and rerun the KKM visibility rules. Paired Bluetooth
 * devices are read on the IO dispatcher inside the fragment's own coroutine scope, and only after
 * the runtime permission check passes.
 */
package com.galnodex.datamobile.trade.forms.common.devices

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.kkm.Emulator
import com.galnodex.datamobile.trade.common.devices.kkm.UniversalAtol
import com.galnodex.datamobile.trade.common.devices.pay_terminals.BasePayTerminal
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListBTDevicesDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.PAYException
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener
import com.galnodex.datamobile.trade.common.objects.BluetoothDevice
import com.galnodex.datamobile.trade.common.objects.ChequeData
import com.galnodex.datamobile.trade.common.objects.KKMData
import com.galnodex.datamobile.trade.common.objects.SlipData
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import ru.atol.drivers10.fptr.settings.SettingsActivity

/**
 * Фрагмент настройки подключения к ККМ.
 */
class CommonFragmentKKMSettings : DMBaseFragment(), OnFiscalPrintListener, CoroutineScope {

    /**
     * Request codes passed to requestBluetoothPermission and matched in onRequestPermissionsResult
     * to pick which selection to run again.
     */
    companion object {
        private const val BLUETOOTH_PERMISSION_FOR_KKM_REQUEST_CODE = 1
        private const val BLUETOOTH_PERMISSION_FOR_PAY_TERMINAL_REQUEST_CODE = 1
    }

    /**
     * Every view field is bound in onCreateView. Because they are lateinit, any access before
     * onCreateView runs throws UninitializedPropertyAccessException.
     */
    private lateinit var dmstSettingsKKMType: DMSubtitleView
    private lateinit var dmstSettingsKKMSelectedDevice: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalType: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalSelectedDevice: DMSubtitleView
    private lateinit var dmstSettingsKKMOpenParams: DMSubtitleView
    private lateinit var dmstSettingsAtol60FOpenParams: DMSubtitleView
    private lateinit var dmstSettingsKKMOpenPrintParams: DMSubtitleView
    private lateinit var dmstSettingsAtolOnline: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalPayMeLogin: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalPayMePassword: DMSubtitleView
    private lateinit var dmstSettingsPayTerminal2CanLogin: DMSubtitleView
    private lateinit var dmstSettingsPayTerminal2CanPassword: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalTap2GoLogin: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalTap2GoPassword: DMSubtitleView
    private lateinit var dmstSettingsPayTerminalMPOSMerchantID: DMSubtitleView
    /**
     * Mirrors Settings.PAX_IS_WRITE_LOG. It is written back on every toggle.
     */
    private lateinit var swSettingsPayTerminalPaxIsWriteLog: Switch
    /**
     * Group containers for each terminal's extra fields. checkUIPayTerminalType shows at most one
     * of them, the one matching Settings.PAY_TERMINAL.
     */
    private lateinit var llSettingsPayTerminalPayMe: LinearLayout
    private lateinit var llSettingsPayTerminalMPOS: LinearLayout
    private lateinit var llSettingsPayTerminal2Can: LinearLayout
    private lateinit var llSettingsPayTerminalTap2Go: LinearLayout
    private lateinit var llSettingsPayTerminalPax: LinearLayout

    /**
     * When false, the toolbar navigation icon acts as Back. When true, it toggles the drawer, but
     * only if the host activity is a MainActivity.
     */
    private var showToolbarMenu = false

    /**
     * Spinner that showWaitDialog keeps, so a second call while it is showing updates its text
     * instead of stacking a new dialog.
     */
    private var waitDialog: DMNewWaitDialog? = null
    /**
     * Spinner shown by onKKMConnecting and dismissed by hideConnectDialog on error or on a
     * successful status.
     */
    private var connectDialog: DMNewWaitDialog? = null

    /**
     * Current payment terminal from DM_PAY_TERMINAL. It is refreshed in onCreateView, when the
     * terminal type changes and before the Atol60F params open. onActivityResult writes terminal
     * settings into it.
     */
    private var mPayTerminal: BasePayTerminal? = null

    /**
     * Main dispatcher, so code in launch blocks resumes on the UI thread. SupervisorJob keeps one
     * failed child coroutine from cancelling the others or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private var isCoroutineCanceled = false

    /**
     * Cancelling the scope's job stops any pending Bluetooth device load from resuming into a
     * destroyed fragment. A cancelled scope starts no new coroutines.
     */
    override fun onDestroy() {
        super.onDestroy()

        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    /**
     * Order matters: the toolbar is set up first, then views are bound, then subtitles are filled
     * from Settings. After that the service listener and click handlers are registered, the saved
     * KKM may be checked for a connection, and both visibility passes run last.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(
            R.layout.common_fragment_kkm_settings, container, false
        )

        // Sets the toolbar title, an empty menu and a white back icon through the host activity.
        getParentActivity().initToolbar(
            Utils.getResourcesString(R.string.res_settings_current_kkm_settings), null,
            R.menu.toolbar_empty, R.mipmap.ic_back_white
        )

        setToolbarNavigationOnClickListener {
            if (!showToolbarMenu) getParentActivity().onBackPressed()
            else {
                if (getParentActivity() is MainActivity) (getParentActivity() as MainActivity).toggleDrawer()
            }
        }

        //Realization UI
        dmstSettingsKKMType = rootView.findViewById(R.id.dmstSettingsKKMType) as DMSubtitleView
        dmstSettingsKKMSelectedDevice =
            rootView.findViewById(R.id.dmstSettingsKKMSelectedDevice) as DMSubtitleView
        dmstSettingsPayTerminalType =
            rootView.findViewById(R.id.dmstSettingsPayTerminalType) as DMSubtitleView
        dmstSettingsPayTerminalSelectedDevice =
            rootView.findViewById(R.id.dmstSettingsPayTerminalSelectedDevice) as DMSubtitleView
        dmstSettingsKKMOpenParams =
            rootView.findViewById(R.id.dmstSettingsKKMOpenParams) as DMSubtitleView

        dmstSettingsPayTerminalPayMeLogin =
            rootView.findViewById(R.id.dmstSettingsPayTerminalPayMeLogin) as DMSubtitleView
        dmstSettingsPayTerminalPayMePassword =
            rootView.findViewById(R.id.dmstSettingsPayTerminalPayMePassword) as DMSubtitleView

        dmstSettingsPayTerminal2CanLogin =
            rootView.findViewById(R.id.dmstSettingsPayTerminal2CanLogin) as DMSubtitleView
        dmstSettingsPayTerminal2CanPassword =
            rootView.findViewById(R.id.dmstSettingsPayTerminal2CanPassword) as DMSubtitleView

        dmstSettingsPayTerminalMPOSMerchantID =
            rootView.findViewById(R.id.dmstSettingsPayTerminalMPOSMerchantID) as DMSubtitleView

        dmstSettingsPayTerminalTap2GoLogin =
            rootView.findViewById(R.id.dmstSettingsPayTerminalTap2GoLogin) as DMSubtitleView
        dmstSettingsPayTerminalTap2GoPassword =
            rootView.findViewById(R.id.dmstSettingsPayTerminalTap2GoPassword) as DMSubtitleView

        dmstSettingsAtol60FOpenParams =
            rootView.findViewById(R.id.dmstSettingsAtol60FOpenParams) as DMSubtitleView

        dmstSettingsKKMOpenPrintParams =
            rootView.findViewById(R.id.dmstSettingsKKMOpenPrintParams) as DMSubtitleView

        dmstSettingsAtolOnline =
            rootView.findViewById(R.id.dmstSettingsAtolOnline) as DMSubtitleView

        swSettingsPayTerminalPaxIsWriteLog =
            rootView.findViewById(R.id.swSettingsPayTerminalPaxIsWriteLog) as Switch

        llSettingsPayTerminalPayMe =
            rootView.findViewById(R.id.llSettingsPayTerminalPayMe) as LinearLayout

        llSettingsPayTerminalMPOS =
            rootView.findViewById(R.id.llSettingsPayTerminalMPOS) as LinearLayout

        llSettingsPayTerminal2Can =
            rootView.findViewById(R.id.llSettingsPayTerminal2Can) as LinearLayout

        llSettingsPayTerminalTap2Go =
            rootView.findViewById(R.id.llSettingsPayTerminalTap2Go) as LinearLayout

        llSettingsPayTerminalPax =
            rootView.findViewById(R.id.llSettingsPayTerminalPax) as LinearLayout

        // Loaded before any handler is wired, so onActivityResult has a terminal to write pay
        // settings into even if the type is never changed here.
        mPayTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal()

        // Subtitles are filled from the saved Settings before listeners are attached, so the
        // password and login dialogs below open with the current values.
        setKKMType()
        setKKMDevice()
        setPayTerminalUI()
        setPayTerminalDevice()
        // The listener is registered here and in onStart, and removed in onStop. Callbacks
        // arriving after onStop are not delivered to this fragment until it starts again.
        FiscalPrintService.setOnFiscalPrintListener(this)

        // Password dialogs are prefilled from Settings, not from a subtitle, because
        // setPayTerminalUI never shows passwords. For the same reason the handler updates no
        // subtitle after saving.
        dmstSettingsPayTerminalPayMePassword.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminalPayMePassword.title,
                textInput = Settings.PAY_ME_PASSWORD,
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
            // Saves the new text and persists it at once. Closing the dialog without confirming
            // leaves Settings unchanged.
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.PAY_ME_PASSWORD = str.toString()
                Settings.writeSettings()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PAY_ME_PASSWORD")
        }

        // Login dialogs are prefilled from the row's subtitle. After saving, the subtitle is set
        // to the new value, so the row and Settings.PAY_ME_LOGIN match.
        dmstSettingsPayTerminalPayMeLogin.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminalPayMeLogin.title,
                textInput = dmstSettingsPayTerminalPayMeLogin.subtitle
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.PAY_ME_LOGIN = str.toString()
                Settings.writeSettings()
                dmstSettingsPayTerminalPayMeLogin.subtitle = str.toString()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PAY_ME_LOGIN")
        }

        // Same pattern as the PAY_ME password row, applied to CAN2_PASSWORD.
        dmstSettingsPayTerminal2CanPassword.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminal2CanPassword.title,
                textInput = Settings.CAN2_PASSWORD,
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.CAN2_PASSWORD = str.toString()
                Settings.writeSettings()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PAY_ME_PASSWORD")
        }

        // Same pattern as the PAY_ME login row, applied to CAN2_LOGIN and its subtitle.
        dmstSettingsPayTerminal2CanLogin.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminal2CanLogin.title,
                textInput = dmstSettingsPayTerminal2CanLogin.subtitle
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.CAN2_LOGIN = str.toString()
                Settings.writeSettings()
                dmstSettingsPayTerminal2CanLogin.subtitle = str.toString()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PAY_ME_LOGIN")
        }

        // TAP2GO password: prefilled from Settings and saved without showing the value.
        dmstSettingsPayTerminalTap2GoPassword.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminalTap2GoPassword.title,
                textInput = Settings.TAP2GO_PASSWORD,
                inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.TAP2GO_PASSWORD = str.toString()
                Settings.writeSettings()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_TAP2GO_PASSWORD")
        }

        // TAP2GO login: prefilled from the subtitle, saved, then shown in the subtitle.
        dmstSettingsPayTerminalTap2GoLogin.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminalTap2GoLogin.title,
                textInput = dmstSettingsPayTerminalTap2GoLogin.subtitle
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.TAP2GO_LOGIN = str.toString()
                Settings.writeSettings()
                dmstSettingsPayTerminalTap2GoLogin.subtitle = str.toString()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_TAP2GO_LOGIN")
        }

        // The merchant ID is saved to Settings.MPOS_MERCHANT_ID and echoed in the subtitle, like
        // the login rows.
        dmstSettingsPayTerminalMPOSMerchantID.setOnClickListener {
            val dialog = DMInputTextDialog.newInstance(
                title = dmstSettingsPayTerminalMPOSMerchantID.title,
                textInput = dmstSettingsPayTerminalMPOSMerchantID.subtitle
            )
            dialog.setOnDialogInputTextListener { str, _ ->
                Settings.MPOS_MERCHANT_ID = str.toString()
                Settings.writeSettings()
                dmstSettingsPayTerminalMPOSMerchantID.subtitle = str.toString()
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_MPOS_MERCHANT_ID")
        }

        // The initial state is set before the listener is attached, so loading the saved value
        // does not trigger a redundant write.
        swSettingsPayTerminalPaxIsWriteLog.isChecked = Settings.PAX_IS_WRITE_LOG
        // Each toggle saves Settings immediately; there is no separate save step on this screen.
        swSettingsPayTerminalPaxIsWriteLog.setOnCheckedChangeListener { compoundButton, b ->
            Settings.PAX_IS_WRITE_LOG = b
            Settings.writeSettings()
        }

        dmstSettingsKKMType.setOnClickListener {
            showDialogSelectedKKMType()
        }

        dmstSettingsKKMSelectedDevice.setOnClickListener {
            selectKkmFromBluetoothDevices()
        }

        dmstSettingsPayTerminalType.setOnClickListener {
            showDialogSelectedPayTerminalType()
        }

        dmstSettingsPayTerminalSelectedDevice.setOnClickListener {
            selectPayTerminalFromBluetoothDevices()
        }

        // Any exception from opening the driver settings is only printed, so a tap on this row
        // never reaches the user as an error.
        dmstSettingsKKMOpenParams.setOnClickListener {
            try {
                openSettingsForm()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Fetches the terminal again so it matches the saved type, then calls initialization,
        // connectWithPay and openSettings in that order. A failure at any step skips the remaining
        // steps and is only printed.
        dmstSettingsAtol60FOpenParams.setOnClickListener {
            try {
                mPayTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal()
                mPayTerminal!!.initialization(getParentActivity())
                mPayTerminal!!.connectWithPay()
                mPayTerminal!!.openSettings(getParentActivity())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Opens CommonFragmentKKMPrintParams through the host activity's setFragment.
        dmstSettingsKKMOpenPrintParams.setOnClickListener {
            getParentActivity().setFragment(
                CommonFragmentKKMPrintParams(),
                null, getParentActivity().TAG_FRAGMENT, true
            )
        }

        // Opens the ATOL_ONLINE profile list. checkUIKKMType shows this row only for that KKM
        // type.
        dmstSettingsAtolOnline.setOnClickListener {
            AtolOnlineProfilesFragment.open(getParentActivity())
        }

        // First pass at the KKM rows. EMULATOR and NONE hide the device and params rows and never
        // prompt to connect. checkUIKKMType recomputes these visibilities at the end of
        // onCreateView, so what lasts from this block is whether a connect prompt or a status
        // request is issued.
        if (Settings.KKM == DMEnums.TypeKKM.EMULATOR ||
            Settings.KKM == DMEnums.TypeKKM.NONE
        ) {
            dmstSettingsKKMSelectedDevice.visibility = View.GONE
            dmstSettingsKKMOpenParams.visibility = View.GONE
        } else {
            // For example, with KKM set to ATOL_UNIVERSAL and stored settings {"Port":"2"}, both
            // rows are hidden and no connect prompt is shown. Non-empty text that is not valid
            // JSON makes the JSONObject constructor throw JSONException.
            if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "" &&
                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
            ) {
                dmstSettingsKKMSelectedDevice.visibility = View.GONE
                dmstSettingsKKMOpenParams.visibility = View.GONE
            } else {

                // && binds tighter than ||, so the ATOL_UNIVERSAL clause is one group. In this
                // else branch that group is already false, because the enclosing if handled it, so
                // in effect only PAX and ATOL_ONLINE hide the device row here.
                if (Settings.KKM == DMEnums.TypeKKM.PAX || Settings.KKM == DMEnums.TypeKKM.ATOL_ONLINE ||
                    Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL && Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "" && JSONObject(
                        Settings.KKM_UNIVERSAL_ATOL_SETTINGS
                    ).optString("Port") == "2"
                ) {
                    dmstSettingsKKMSelectedDevice.visibility = View.GONE
                }

                // An empty saved MAC means no device has been chosen yet, so nothing is contacted.
                if (Utils.nullOrEmpty(Settings.KKM_DEVICE_MAC)) {
                    //Пока не надо никуда не подключаемся
                } else {
                    // When the service is not connected, the user is asked before connecting. When
                    // it is already connected, only a status refresh is requested.
                    if (!FiscalPrintService.isConnected()) {
                        showDialogConnectToDevice()
                    } else {
                        FiscalPrintService.getStatus()
                    }
                }
            }
        }

        // Final visibility for both sections. This overrides the KKM row visibility set above.
        checkUIPayTerminalType()
        checkUIKKMType()
        return rootView
    }

    /**
     * Continues only when the current KKM is an Emulator or a UniversalAtol; any other type
     * returns without doing anything. If FiscalPrintService already holds a KKM, that object opens
     * its own settings. Otherwise a driver settings activity is started with the stored JSON in
     * "ECR_DEVICE_SETTINGS". For UniversalAtol it is the ru.atol.drivers10 activity with
     * REQUEST_SHOW_SETTINGS. For Emulator it is the com.atol.drivers activity with
     * ACTIVITY_FOR_RESULT_ATOL_KKM_SETTINGS and KKM_ATOL_SETTINGS.
     */
    private fun openSettingsForm() {

        if (DM_KKM.getCurrentKKM() !is Emulator &&
            DM_KKM.getCurrentKKM() !is UniversalAtol
        ) {
            return
        }

        if (FiscalPrintService.getKKM() != null) {
            FiscalPrintService.getKKM()!!.openSettings(getParentActivity())
        } else {
            if (DM_KKM.getCurrentKKM() is UniversalAtol) {
                val intent = Intent(getParentActivity(), SettingsActivity::class.java)
                val REQUEST_SHOW_SETTINGS = UniversalAtol.REQUEST_SHOW_SETTINGS
                intent.putExtra("ECR_DEVICE_SETTINGS", Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                getParentActivity().startActivityForResult(intent, REQUEST_SHOW_SETTINGS)
            } else {
                val intent = Intent(
                    getParentActivity(), com.atol.drivers.fptr.settings.SettingsActivity::class.java
                )
                val requestCode = Core.ACTIVITY_FOR_RESULT_ATOL_KKM_SETTINGS
                intent.putExtra("ECR_DEVICE_SETTINGS", Settings.KKM_ATOL_SETTINGS)
                getParentActivity().startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * The listener is cleared before super.onStop, so no service callback reaches this fragment
     * while it is stopped.
     */
    override fun onStop() {
        FiscalPrintService.setOnFiscalPrintListener(null)
        super.onStop()
    }

    /**
     * Registers again on every start, which pairs with the clearing in onStop.
     */
    override fun onStart() {
        super.onStart()
        FiscalPrintService.setOnFiscalPrintListener(this)
    }

    /**
     * Asks for a status refresh only when the service reports the register is not busy, so a
     * refresh never starts a request during an ongoing operation.
     */
    override fun updateContent() {
        if (!FiscalPrintService.isKKMIsBusy()) {
            FiscalPrintService.getStatus()
        }
    }

    /**
     * Recomputes every KKM-related row from Settings.KKM. For example, ATOL_ONLINE hides the
     * device row, shows open-params, shows the ATOL online profiles row and hides print params.
     * ATOL_UNIVERSAL with JSON Port "2" hides only the device row.
     */
    private fun checkUIKKMType() {
        val isEmulator = Settings.KKM == DMEnums.TypeKKM.EMULATOR
        val isAtolOnline = Settings.KKM == DMEnums.TypeKKM.ATOL_ONLINE
        val isPax = Settings.KKM == DMEnums.TypeKKM.PAX
        val isNone = Settings.KKM == DMEnums.TypeKKM.NONE

        dmstSettingsKKMSelectedDevice.visibility =
            if (isEmulator || isAtolOnline || isPax || isNone || (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL && Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "" && JSONObject(
                    Settings.KKM_UNIVERSAL_ATOL_SETTINGS
                ).optString("Port") == "2")
            ) View.GONE
            else View.VISIBLE

        // Only EMULATOR and NONE hide the driver params row. Every other type, including PAX and
        // ATOL_ONLINE, keeps it.
        dmstSettingsKKMOpenParams.visibility =
            if (isEmulator || isNone) View.GONE else View.VISIBLE

        dmstSettingsAtolOnline.visibility =
            if (isAtolOnline) View.VISIBLE else View.GONE

        // Print params are hidden for ATOL_ONLINE, EMULATOR and NONE and shown for every other
        // type.
        dmstSettingsKKMOpenPrintParams.visibility =
            if (isAtolOnline || isEmulator || isNone) View.GONE else View.VISIBLE


    }

    /**
     * Recomputes the payment terminal rows from Settings.PAY_TERMINAL. EMULATOR or NONE hides
     * everything. Otherwise the device row is shown unless the type is INPAS_PAX, TAP_ON_PHONE or
     * TAP_2_GO, and at most one type-specific group is shown.
     */
    private fun checkUIPayTerminalType() {
        val isEmulator = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.EMULATOR
        val isNone = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.NONE
        val isPayMe = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAYME
        val isCan2 = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.CAN2
        val isTap2Go = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO
        // One group serves two terminal types, INGENICO_ICMP and PAX_D200, and both use the
        // merchant ID row.
        val isMpos = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INGENICO_ICMP ||
                Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAX_D200
        val isAtol60F = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F
        val isInpasPax = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX
        val isTapOnPhone = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_ON_PHONE

        if (isEmulator || isNone) {
            dmstSettingsPayTerminalSelectedDevice.visibility = View.GONE
            llSettingsPayTerminalPayMe.visibility = View.GONE
            llSettingsPayTerminalMPOS.visibility = View.GONE
            dmstSettingsAtol60FOpenParams.visibility = View.GONE
            llSettingsPayTerminal2Can.visibility = View.GONE
            llSettingsPayTerminalTap2Go.visibility = View.GONE
            llSettingsPayTerminalPax.visibility = View.GONE
        } else {
            // For example, with TAP_2_GO the device row is GONE and only
            // llSettingsPayTerminalTap2Go is VISIBLE. With CAN2 the device row and the 2Can group
            // are both VISIBLE.
            dmstSettingsPayTerminalSelectedDevice.visibility =
                if (isInpasPax || isTapOnPhone || isTap2Go) View.GONE else View.VISIBLE
            llSettingsPayTerminalPayMe.visibility =
                if (isPayMe) View.VISIBLE else View.GONE
            llSettingsPayTerminalMPOS.visibility = if (isMpos) View.VISIBLE else View.GONE
            dmstSettingsAtol60FOpenParams.visibility = if (isAtol60F) View.VISIBLE else View.GONE
            llSettingsPayTerminal2Can.visibility = if (isCan2) View.VISIBLE else View.GONE
            llSettingsPayTerminalTap2Go.visibility = if (isTap2Go) View.VISIBLE else View.GONE
            llSettingsPayTerminalPax.visibility = if (isInpasPax) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows the stored list label, not the enum value, so the subtitle matches the list item
     * chosen in showDialogSelectedKKMType.
     */
    private fun setKKMType() {
        dmstSettingsKKMType.subtitle = Settings.KKM_TYPE_DEVICE
    }

    /**
     * Shown as "name (mac)", for example KKM_DEVICE "Printer" becomes "Printer (<mac>)". With an
     * empty MAC the subtitle is left as it is.
     */
    private fun setKKMDevice() {
        if (!Utils.nullOrEmpty(Settings.KKM_DEVICE_MAC))
            dmstSettingsKKMSelectedDevice.subtitle =
                Settings.KKM_DEVICE + " (" + Settings.KKM_DEVICE_MAC + ")"
    }

    /**
     * Fills the type subtitle and the visible login and merchant fields from Settings. Passwords
     * are never put on screen.
     */
    private fun setPayTerminalUI() {
        dmstSettingsPayTerminalType.subtitle = Settings.PAY_TERMINAL_TYPE_DEVICE
        dmstSettingsPayTerminalPayMeLogin.subtitle = Settings.PAY_ME_LOGIN
        dmstSettingsPayTerminalMPOSMerchantID.subtitle = Settings.MPOS_MERCHANT_ID
        dmstSettingsPayTerminal2CanLogin.subtitle = Settings.CAN2_LOGIN
        dmstSettingsPayTerminalTap2GoLogin.subtitle = Settings.TAP2GO_LOGIN
    }

    /**
     * With a MAC the subtitle shows "name (mac)". Without a MAC but with a name, it shows the name
     * alone. With neither, the subtitle is not changed.
     */
    private fun setPayTerminalDevice() {
        if (!Utils.nullOrEmpty(Settings.PAY_TERMINAL_DEVICE_MAC))
            dmstSettingsPayTerminalSelectedDevice.subtitle =
                Settings.PAY_TERMINAL_DEVICE + " (" + Settings.PAY_TERMINAL_DEVICE_MAC + ")"
        else if (!Utils.nullOrEmpty(Settings.PAY_TERMINAL_DEVICE))
            dmstSettingsPayTerminalSelectedDevice.subtitle = Settings.PAY_TERMINAL_DEVICE
    }

    /**
     * Shows the KKM types from R.array.res_array_kkm_devices with the saved label preselected.
     * Selecting a type runs checks before anything is saved. Any exception while building or
     * showing the dialog is reported to the user as a dialog error.
     */
    private fun showDialogSelectedKKMType() {
        try {
            val dialogListItems =
                getParentActivity().resources.getStringArray(R.array.res_array_kkm_devices)

            DMNewListDialog.createInstance(
                this@CommonFragmentKKMSettings.context,
                Utils.getResourcesString(R.string.res_dialog_choice_kkm_vendor),
                dialogListItems,
                Settings.KKM_TYPE_DEVICE,
                { selectedValue, position ->

                    //Если при переключении поменялось значение отключимся от текущей конфигурации.
                    if (DM_KKM.getCurrentKKM() != null && Settings.KKM_TYPE_DEVICE != selectedValue) {
                        FiscalPrintService.startDisconnectFromKKM()
                    }

                    // ATOL_UNIVERSAL cannot be paired with an ATOL60F payment terminal, and the
                    // terminal dialog refuses the reverse pairing. Returning here leaves the saved
                    // type unchanged, but a disconnect requested just above has already been
                    // issued.
                    if (DM_KKM.getTypeKKM(selectedValue) == DMEnums.TypeKKM.ATOL_UNIVERSAL) {
                        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F) {
                            Utils.showError(Utils.getResourcesString(R.string.res_error_dto10_atol60))
                            return@createInstance
                        }
                    }

                    // Models listed in isOldDriverKKT need the user to confirm first. Every other
                    // type is applied at once.
                    if (isOldDriverKKT(selectedValue)) {
                        showDialogOldDriver(selectedValue, position)
                    } else {
                        initKKMDevice(selectedValue, position)
                    }
                }
            ).apply { setCanceledOnTouchOutside(false) }.show()
        } catch (ex: Exception) {
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    /**
     * Applies a chosen KKM type and its list position. KKM_TYPE_DEVICE and KKM are set together
     * from the same label through DM_KKM.getTypeKKM, and the settings are saved before the service
     * is restarted or stopped.
     */
    private fun initKKMDevice(selectedValue: String, position: Int) {
        Settings.KKM_TYPE_DEVICE = selectedValue
        Settings.KKM = DM_KKM.getTypeKKM(selectedValue)
        Settings.writeSettings()

        // EMULATOR stops the print service. Every other type, NONE included, restarts it with the
        // new settings.
        if (Settings.KKM != DMEnums.TypeKKM.EMULATOR) {
            FiscalPrintService.restart()
        } else {
            FiscalPrintService.stop()
        }

        // The type subtitle is refreshed before the device row logic below, which may clear the
        // stored device.
        setKKMType()

        // The device row is kept only when all of these hold: position is not 0, the new type is
        // not PAX or ATOL_ONLINE, and it is not ATOL_UNIVERSAL with "Port" equal to "2" in its
        // settings JSON. Any other choice
        // disconnects, clears KKM_DEVICE and KKM_DEVICE_MAC, and rewrites the settings.
        // checkUIKKMType below then sets the row's final visibility.
        if (position != 0 && Settings.KKM != DMEnums.TypeKKM.PAX &&
            Settings.KKM != DMEnums.TypeKKM.ATOL_ONLINE &&
            !(Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL && Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "" && JSONObject(
                Settings.KKM_UNIVERSAL_ATOL_SETTINGS
            ).optString("Port") == "2")
        ) {
            dmstSettingsKKMSelectedDevice.visibility = View.VISIBLE
        } else {
            dmstSettingsKKMSelectedDevice.visibility = View.GONE
            FiscalPrintService.startDisconnectFromKKM()
            Settings.KKM_DEVICE = null
            Settings.KKM_DEVICE_MAC = ""
            Settings.writeSettings()
            setKKMDevice()
        }

        checkUIKKMType()
    }

    /**
     * Asks the user to confirm an old-driver model, inserting kktName into the message. Continue
     * applies the same name and position through initKKMDevice. Cancel dismisses without changing
     * anything. The dialog cannot be cancelled by Back, so one of the two buttons must be pressed.
     */
    private fun showDialogOldDriver(kktName: String, position: Int) {
        val dialog: DMYesNoDialog = DMYesNoDialog.newInstance(
            null,
            String.format(
                Utils.getResourcesString(R.string.res_settings_old_atol_kkt_driver),
                kktName
            ),
            "Продолжить",
            "Отмена"
        )

        dialog.setPositiveButtonClick(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                initKKMDevice(kktName, position)
                dialog.dismiss()
            }

        })

        dialog.setNegativeButtonClick(object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                dialog.dismiss()
            }
        })

        dialog.setCancelable(false)
        dialog.show(fragmentManager, "DIALOG_ATOL_OLD_DRIVER")
    }

    /**
     * Exact string match against four list labels. The labels in R.array.res_array_kkm_devices
     * must stay identical for the prompt to appear. null and any other text give false.
     */
    private fun isOldDriverKKT(kktName: String?): Boolean {
        return kktName == "Атол 15Ф" || kktName == "Атол 60Ф" ||
                kktName == "Атол 11Ф" || kktName == "Атол 150Ф"
    }

    /**
     * An empty list only shows an error. Otherwise the paired devices are listed with the saved
     * MAC preselected. The selected position indexes arr, so the dialog must keep arr's order.
     */
    private fun showDialogChoiceKKMBTDevices(arr: ArrayList<BluetoothDevice>) {
        try {
            if (arr.isEmpty()) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_state_bt_devices_is_empty)
                )
            } else {
                DMListBTDevicesDialog.newInstance(
                    Utils.getResourcesString(R.string.res_dialog_choice_kkm),
                    arr,
                    Settings.KKM_DEVICE_MAC
                ).apply {
                    // Saves the name and MAC, refreshes the subtitle, drops any connection to the
                    // previous device, then asks whether to connect to the new one.
                    setOnDialogListItemSelectedListener { item, position ->
                        Settings.KKM_DEVICE = item.toString()
                        Settings.KKM_DEVICE_MAC = arr[position].mac
                        Settings.writeSettings()
                        setKKMDevice()
                        FiscalPrintService.startDisconnectFromKKM()
                        showDialogConnectToDevice()
                    }
                    show(getParentActivity().supportFragmentManager, "DIALOG_SELECTED_KKM_MAC")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    /**
     * Shows the terminal types from R.array.res_array_pay_terminal_devices. A choice is refused,
     * leaving every setting unchanged, when it conflicts with the KKM or when the device's API
     * level is too low. Unlike the KKM dialog, no disconnect happens and the stored terminal
     * device and MAC are kept.
     */
    private fun showDialogSelectedPayTerminalType() {
        try {
            val dialogListItems =
                getParentActivity().resources.getStringArray(R.array.res_array_pay_terminal_devices)

            DMNewListDialog.createInstance(
                this@CommonFragmentKKMSettings.context,
                Utils.getResourcesString(R.string.res_dialog_choice_pay_type_vendor),
                dialogListItems,
                Settings.PAY_TERMINAL_TYPE_DEVICE,
                { selectedValue, position ->

                    val paymentDevice = DM_PAY_TERMINAL.getTypePayTerminal(selectedValue)

                    // The reverse of the check in showDialogSelectedKKMType: ATOL60F is refused
                    // while the KKM is ATOL_UNIVERSAL.
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL) {
                        if (paymentDevice == DMEnums.TypePayTerminal.ATOL60F) {
                            Utils.showError(
                                Utils.getResourcesString(
                                    R.string.res_error_atol60_dto10
                                )
                            )
                            return@createInstance
                        }
                    }

                    // INPAS_PAX needs API 22 (LOLLIPOP_MR1) or newer. For example, on API 21 an
                    // error is shown and the dialog's choice is ignored.
                    if (paymentDevice == DMEnums.TypePayTerminal.INPAS_PAX) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            Utils.showError(
                                Utils.getResourcesString(
                                    R.string.res_error_pax_minsdk
                                )
                            )
                            return@createInstance
                        }
                    }

                    // TAP_ON_PHONE needs API 24 (N) or newer.
                    if (paymentDevice == DMEnums.TypePayTerminal.TAP_ON_PHONE) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Utils.showError(
                                Utils.getResourcesString(
                                    R.string.res_error_tap_on_phone_minsdk
                                )
                            )
                            return@createInstance
                        }
                    }

                    // TAP_2_GO needs API 28 (P) or newer.
                    if (paymentDevice == DMEnums.TypePayTerminal.TAP_2_GO) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            Utils.showError(
                                Utils.getResourcesString(
                                    R.string.res_error_tap2go_minsdk
                                )
                            )
                            return@createInstance
                        }
                    }

                    // Saves the label and its enum together, then reloads mPayTerminal, so
                    // onActivityResult and the Atol60F row use the new type.
                    Settings.PAY_TERMINAL_TYPE_DEVICE = selectedValue
                    Settings.PAY_TERMINAL =
                        DM_PAY_TERMINAL.getTypePayTerminal(Settings.PAY_TERMINAL_TYPE_DEVICE)
                    Settings.writeSettings()
                    mPayTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal()
                    setPayTerminalUI()
                    checkUIPayTerminalType()
                }
            ).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    /**
     * Same flow as the KKM device picker, except that selecting a device only saves it and
     * refreshes the subtitle. No connect or disconnect follows.
     */
    private fun showDialogChoicePayTerminalBTDevices(arr: ArrayList<BluetoothDevice>) {
        try {
            if (arr.isEmpty()) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_state_bt_devices_is_empty)
                )
            } else {
                DMListBTDevicesDialog.newInstance(
                    Utils.getResourcesString(R.string.res_dialog_choice_pay_terminal),
                    arr,
                    Settings.PAY_TERMINAL_DEVICE_MAC
                ).apply {
                    setOnDialogListItemSelectedListener { item, position ->
                        Settings.PAY_TERMINAL_DEVICE = item.toString()
                        Settings.PAY_TERMINAL_DEVICE_MAC = arr[position].mac
                        Settings.writeSettings()
                        setPayTerminalDevice()
                    }
                    show(
                        getParentActivity().supportFragmentManager, "DIALOG_SELECTED_PAY_TERMINAL_MAC"
                    )
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    /**
     * Asks before contacting the register. Yes only calls FiscalPrintService.getStatus; No has an
     * empty handler. Errors while showing the dialog are reported as a dialog error.
     */
    private fun showDialogConnectToDevice() {
        try {
            val dialog = DMYesNoDialog.newInstance(
                null,
                Utils.getResourcesString(R.string.res_dialog_question_connect_to_kkm)
            ).apply {
                setPositiveButtonClick { dialog, which -> FiscalPrintService.getStatus() }
                setNegativeButtonClick { dialog, which -> }
                show(this@CommonFragmentKKMSettings.fragmentManager, "DialogConnectToDevice")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    /*Dialogs*/
    private fun showWaitDialog(msg: String) {
        // A new spinner is created when there is none, when its dialog object does not exist yet,
        // or when it is no longer showing. Otherwise only the message of the spinner already on
        // screen is replaced.
        try {
            if (waitDialog == null || waitDialog!!.dialog == null || !waitDialog!!.dialog.isShowing) {
                this.waitDialog = DMNewWaitDialog.newInstanceSpinner(
                    null, msg, null
                )
                waitDialog!!.show(fragmentManager, "")
            } else {
                waitDialog!!.updateDialogMessage(msg)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Routes driver settings results by request code. Each branch reads the settings JSON from the
     * extras and stores it. A KKMException or PAYException is shown to the user with
     * R.string.res_kkm_error; any other exception is only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings from the older driver activity go to the live KKM through its writeSettings
        // when the service holds one. Otherwise the raw JSON is stored in KKM_ATOL_SETTINGS and
        // saved through writeATOLSettings.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_ATOL_KKM_SETTINGS) {
            val extras = data!!.extras
            var strJson = extras!!.getString("ECR_DEVICE_SETTINGS")
            try {
                if (FiscalPrintService.getKKM() != null) {
                    FiscalPrintService.getKKM()!!.writeSettings(strJson)
                } else {
                    Settings.KKM_ATOL_SETTINGS = strJson
                    Settings.writeATOLSettings()
                }
            } catch (ex: KKMException) {
                Utils.showError(
                    String.format(
                        Utils.getResourcesString(
                            R.string.res_kkm_error
                        ), ex.message
                    )
                )
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Results from the UniversalAtol settings activity go through acceptAtolUniversalSettings.
        if (requestCode == UniversalAtol.REQUEST_SHOW_SETTINGS) {
            val extras = data!!.extras
            var strJson = extras!!.getString("ECR_DEVICE_SETTINGS")
            try {
                acceptAtolUniversalSettings(strJson)
            } catch (ex: KKMException) {
                Utils.showError(
                    String.format(
                        Utils.getResourcesString(
                            R.string.res_kkm_error
                        ), ex.message
                    )
                )
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Payment terminal settings arrive under "PAYCARD_DEVICE_SETTINGS" and are handed to the
        // current mPayTerminal.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_ATOL_PAY_SETTINGS) {
            try {
                val extras = data!!.extras
                var strJson = extras!!.getString("PAYCARD_DEVICE_SETTINGS")
                mPayTerminal!!.writeSettings(strJson)
            } catch (ex: PAYException) {
                Utils.showError(
                    String.format(
                        Utils.getResourcesString(R.string.res_kkm_error), ex.message
                    )
                )
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Stores and saves the JSON first, then pushes it to the live KKM only if that is a
     * UniversalAtol. The stored text is what the "Port" checks in onCreateView, initKKMDevice and
     * checkUIKKMType parse, so the new value takes effect the next time those run.
     */
    fun acceptAtolUniversalSettings(strJson: String?){
        Settings.KKM_UNIVERSAL_ATOL_SETTINGS = strJson
        Settings.writeAtolUniversalSettings()
        if (FiscalPrintService.getKKM() != null &&
            FiscalPrintService.getKKM() is UniversalAtol) {
            FiscalPrintService.getKKM()!!.writeSettings(strJson)
        }
    }

    /*Listener methods for allow and deny bluetooth*/
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only this fragment's Bluetooth request codes with a non-empty result are handled here.
        // An empty grantResults, as when the request is interrupted, falls through to super. If
        // any permission is denied, nothing is requested again.
        if (intArrayOf(
                BLUETOOTH_PERMISSION_FOR_KKM_REQUEST_CODE,
                BLUETOOTH_PERMISSION_FOR_PAY_TERMINAL_REQUEST_CODE
            ).contains(requestCode) && grantResults.isNotEmpty()
        ) {
            // Only when every permission is granted does this run the selection method again. That
            // call now passes checkBluetoothPermission and loads the devices.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                when (requestCode) {
                    BLUETOOTH_PERMISSION_FOR_KKM_REQUEST_CODE -> selectKkmFromBluetoothDevices()
                    BLUETOOTH_PERMISSION_FOR_PAY_TERMINAL_REQUEST_CODE -> selectPayTerminalFromBluetoothDevices()
                }
            }
        } else {
            super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }


    /*Event Listener*/
    override fun onKKMConnected() {
    }

    /**
     * The service reports that a connection is starting, so the connecting spinner is shown or its
     * text is set again.
     */
    override fun onKKMConnecting() {
        showConnectDialog()
    }

    /**
     * Hides the spinner. A toast with the message is shown only when an exception object came with
     * the error; a null exception just closes the spinner.
     */
    override fun onKKMError(mException: java.lang.Exception?) {
        hideConnectDialog()
        mException?.let {
            Utils.showToastAsync(mException.message)
        }
    }

    /**
     * Events this screen does not react to are left with empty bodies, so the listener contract is
     * met without side effects.
     */
    override fun onKKMDisconnected() {
    }

    override fun onKKMGettingStatus() {
    }

    /**
     * A successful status can follow a change of KKM type, so visibility is recomputed before the
     * spinner is closed.
     */
    override fun onKKMStatusWasGetSuccess(mData: KKMData?) {
        checkUIKKMType()
        hideConnectDialog()
    }

    private fun showConnectDialog() {
        try {
            // On the first call the dialog shows the connecting text. Later calls while it is
            // showing set the same message again.
            if (connectDialog == null || connectDialog!!.dialog == null || !connectDialog!!.dialog.isShowing) {
                this.connectDialog = DMNewWaitDialog.newInstanceSpinner(
                    title = null,
                    message = Utils.getResourcesString(R.string.res_kkm_connecting),
                    buttonText = null
                )
                connectDialog!!.show(fragmentManager, "ConnectDialog")
            } else {
                val msg = Utils.getResourcesString(R.string.res_kkm_connecting)
                connectDialog!!.updateDialogMessage(msg)
            }
        } catch (ex: Exception) {
            // If showing fails, any spinner that was partly created is dismissed, so it does not
            // stay half-shown.
            ex.printStackTrace()
            connectDialog?.dismiss()
        }
    }

    /**
     * Failures from dismiss are only printed. The field keeps its reference, and
     * showConnectDialog's isShowing check decides whether a new spinner is needed next time.
     */
    private fun hideConnectDialog() {
        try {
            connectDialog?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A status error is handled exactly like a connection error: the spinner is hidden and a toast
     * shows the message, if there is one.
     */
    override fun onKKMStatusWasGetError(mException: Exception?) {
        onKKMError(mException)
    }

    /**
     * The printing, cash and session events below are not used on this settings screen and are
     * left empty.
     */
    override fun onKKMChequePrinting() {
    }

    override fun onKKMChequeCopyPrinting() {
    }

    override fun onKKMSlipPrinting() {
    }

    override fun onKKMChequeCopyError(mException: Exception?, mChequeData: ChequeData?) {
    }

    override fun onKKMSessionOpenedSuccess() {
    }

    override fun onKKMCashIncoming() {
    }

    override fun onKKMCashIncomingSuccess() {
    }

    override fun onKKMCashOutcoming() {
    }

    override fun onKKMCashOutcomingSuccess() {
    }

    override fun onKKMChequePrintingSuccess(mChequeData: ChequeData?) {
    }

    override fun onKKMReportPrinteredSuccess() {
    }

    override fun onKKMSlipPrintingCancel(isSuccess: Boolean, mSlipData: SlipData?) {
    }

    /*
    Realization methods for allow and deny bluetooth
     */
    private fun selectKkmFromBluetoothDevices() {
        // With permission, a coroutine on the main scope loads the paired devices off the UI
        // thread, then shows the picker on the main thread. A null list, meaning there is no
        // adapter, shows nothing. Without permission, the request goes out and
        // onRequestPermissionsResult calls this method again.
        if (checkBluetoothPermission()) {
            launch {
                loadBTDevices()?.let { arr ->
                    showDialogChoiceKKMBTDevices(arr)
                }
            }
        } else requestBluetoothPermission(BLUETOOTH_PERMISSION_FOR_KKM_REQUEST_CODE)
    }

    /**
     * Same flow as selectKkmFromBluetoothDevices, but it ends in the payment terminal picker and
     * uses its own request code.
     */
    private fun selectPayTerminalFromBluetoothDevices() {
        if (checkBluetoothPermission()) {
            launch {
                loadBTDevices()?.let { arr ->
                    showDialogChoicePayTerminalBTDevices(arr)
                }
            }
        } else  requestBluetoothPermission(BLUETOOTH_PERMISSION_FOR_PAY_TERMINAL_REQUEST_CODE)
    }

    private suspend fun loadBTDevices(): ArrayList<BluetoothDevice>? {
        // The bonded-device query runs on Dispatchers.IO, and the result is returned to the
        // main-thread caller.
        return withContext(Dispatchers.IO) {
            // Paired devices of the default adapter; null when there is no Bluetooth adapter
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return@withContext null
            // Each bonded device becomes the app's BluetoothDevice(name, address). The list
            // follows the iteration order of the Set returned by bondedDevices.
            ArrayList(adapter.bondedDevices.map { BluetoothDevice(it.name, it.address) })
        }
    }

    /**
     * Before API 31 (S) this is always true, because BLUETOOTH_CONNECT and BLUETOOTH_SCAN are
     * runtime permissions only from S. On S and later, both must be granted; one grant alone gives
     * false.
     */
    private fun checkBluetoothPermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                (PermissionChecker.checkSelfPermission(
                    this@CommonFragmentKKMSettings.context, Manifest.permission.BLUETOOTH_CONNECT
                ) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(
                    this@CommonFragmentKKMSettings.context, Manifest.permission.BLUETOOTH_SCAN
                ) == PermissionChecker.PERMISSION_GRANTED)
    }

    /**
     * Requests both Bluetooth permissions at once with the given code. It is reached only when
     * checkBluetoothPermission is false, which happens only on API 31 and later.
     */
    private fun requestBluetoothPermission(requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
            ), requestCode
        )
    }
}

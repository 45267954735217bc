/*
 * Shows a login screen that lists module users in a spinner. It lets the operator sign in either
 * by typing the chosen user's password or by finding a user from a barcode. Users are loaded on
 * the IO dispatcher and copied into the shared `users` list behind the spinner adapter.
 * `lastUserPosition`, set from Settings.LAST_USER, picks the preselected entry. Both login paths
 * end in openModule, which refreshes settings from the server, stores the user in Core.currentUser
 * and starts MainActivity for a result. While that runs, setProgressState shows a wait dialog and
 * disables the login buttons.
 */
package com.galnodex.datamobile.trade.forms.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterUsers
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.common.LoginInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own coroutine scope, so every launch here is tied to this activity's lifetime and is
 * cancelled in onDestroy.
 */
class LoginActivity : DMBaseActivity(), CoroutineScope {
    private lateinit var rlLoginRoot: RelativeLayout
    private lateinit var btnLogin: Button
    private lateinit var imgbtnLoginByBC: ImageButton
    private lateinit var spnrLoginUsers: Spinner
    /**
     * Index into `users` of the last logged-in user. It stays 0 when Settings.LAST_USER is null or
     * matches nobody, so the first entry is then selected.
     */
    private var lastUserPosition = 0
    private lateinit var etLoginPassword: DMEditText
    private lateinit var tvLoginStateUsers: TextView
    private lateinit var llLoginActions: LinearLayout

    /**
     * Main dispatcher lets launch bodies touch views directly; SupervisorJob keeps one failed
     * child coroutine from cancelling the others or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private lateinit var adapter: AdapterUsers
    internal var selectedUser: User? = null
    val interactor = LoginInteractor()
    /**
     * Backs the spinner adapter; updateData clears and refills this same instance instead of
     * reassigning it, then setData notifies the adapter.
     */
    internal var users: MutableList<User> = ArrayList()
    /**
     * Set in onDestroy and checked first in the barcode coroutine, so a scan arriving after
     * destruction does no lookup.
     */
    private var isCoroutineCanceled = false
    private var waitDialog: DMWaitDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.getTrackService().init(App.getContext())
        setContentView(R.layout.activity_login)
        disabledLicenseCallback = true

        rlLoginRoot = findViewById<View>(R.id.rlLoginRoot) as RelativeLayout
        // Assigned again in onResume so Core.currentView points back at this screen after
        // returning from another activity.
        Core.currentView = rlLoginRoot
        btnLogin = findViewById<View>(R.id.btnLogin) as Button
        imgbtnLoginByBC = findViewById<View>(R.id.imgbtnLoginByBC) as ImageButton
        spnrLoginUsers = findViewById<View>(R.id.spnrLoginUsers) as Spinner
        etLoginPassword = findViewById<View>(R.id.etLoginPassword) as DMEditText
        llLoginActions = findViewById<View>(R.id.llLoginActions) as LinearLayout
        tvLoginStateUsers = findViewById<View>(R.id.tvLoginStateUsers) as TextView

        btnLogin.setOnClickListener { doLogin() }
        imgbtnLoginByBC.setOnClickListener { showDialogEnterBC() }

        spnrLoginUsers.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                try {
                    // Clearing the password on every selection change stops text typed for one
                    // user from being tried against another; an out-of-range index is caught and
                    // only printed.
                    selectedUser = users[spnrLoginUsers.selectedItemPosition]
                    etLoginPassword.setText("")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        adapter = AdapterUsers(this, users)
        spnrLoginUsers.adapter = adapter
        LogManager.rotateLogFilesIfNeed()
        // Runs again from onResume, so the list is reloaded each time the screen comes back into
        // view.
        updateData()
    }

    override fun onResume() {
        super.onResume()
        updateData()
        Core.currentView = rlLoginRoot
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        (coroutineContext.cancel())
    }

    /**
     * Loads users off the main thread, then updates the shared list and views back on the main
     * dispatcher.
     */
    private fun updateData() {
        launch {
            val result = getUsers()
            users.clear()
            users.addAll(result)
            setData(result)
        }
    }

    /**
     * The parameter shadows the field but carries the same users; an empty list hides the login
     * controls and shows the state text instead.
     */
    fun setData(users: List<User>) {
        try {
            if (users.isNotEmpty()) {
                adapter.notifyDataSetChanged()
                llLoginActions.visibility = View.VISIBLE
                tvLoginStateUsers.visibility = View.GONE
                // For example, if LAST_USER's serverID matches users[2], the spinner opens on the
                // third entry.
                spnrLoginUsers.setSelection(lastUserPosition)
            } else {
                llLoginActions.visibility = View.GONE
                tvLoginStateUsers.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        launch {
            if (isCoroutineCanceled) return@launch
            val user = getUserByBC(barcodeArgs.barcode)
            if (user == null) {
                Utils.showToastSync(Utils.getResourcesString(R.string.res_error_user_not_found))
            } else {
                openModule(user)
            }
        }
    }

    /**
     * Any exception from tryEnterToModule, such as an index error when the list is empty, is shown
     * as an error dialog with its message.
     */
    private fun doLogin() {
        try {
            tryEnterToModule()
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }
    }

    fun tryEnterToModule() {
        selectedUser = users[spnrLoginUsers.selectedItemPosition]
        if (selectedUser == null) return
        val passFromET = etLoginPassword.text.toString()
        // Plain string comparison against the password held on the User object; a mismatch shows
        // an error and stops before any coroutine starts.
        if (selectedUser!!.password != passFromET) {
            Utils.showError(Utils.getResourcesString(R.string.res_incorrect_password))
            return
        }

        launch {
            // The demo database skips activation entirely; otherwise activation is needed when the
            // user's role (seller or delivery) is not yet activated in Core.
            if (!Settings.USE_DEMO_DB && needCheckActivation()) startActivation()
            else openModule(selectedUser)
        }
    }

    /**
     * Checks server availability on IO before opening the module; if that check throws, openModule
     * is skipped and the progress state is cleared.
     */
    private suspend fun startActivation() {
        withContext(Dispatchers.Main) {
            try {
                setProgressState(true)
                withContext(Dispatchers.IO) {
                    interactor.isServerAvailable()
                }
                openModule(selectedUser)
                setProgressState(false)
            } catch (e: Exception) {
                e.printStackTrace()
                setProgressState(false)
            }
        }
    }

    private fun needCheckActivation(): Boolean {
        // For example, a seller user while Core.isSellerIsActivated is false returns true,
        // whatever the delivery flags are.
        return (selectedUser!!.isSeller && !Core.isSellerIsActivated) ||
                (selectedUser!!.isDelivery && !Core.isDeliveryIsActivated)
    }

    /**
     * A failed settings refresh is logged and shown but does not stop login: Core.currentUser is
     * still set and MainActivity still starts.
     */
    private suspend fun openModule(user: User?) {
        withContext(Dispatchers.Main) {
            setProgressState(true)
            withContext(Dispatchers.IO) {
                val either = interactor.updateSettingsFromServer()
                if (either is Either.Left) {
                    val errorMsg = FailureHandler.toMessage(this@LoginActivity, either.a)
                    ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, errorMsg)
                    // Started as a child of the IO block; withContext waits for it before
                    // returning to the main dispatcher.
                    launch { Utils.showError(errorMsg) }
                }
                Core.currentUser = user
            }
            setProgressState(false)
            // MainActivity is opened with a request code, so its result comes back to this
            // activity.
            startActivityForResult(
                Intent(this@LoginActivity, MainActivity::class.java),
                Core.ACTIVITY_FOR_RESULT_MAIN_ACTIVITY
            )
        }
    }

    private fun showDialogEnterBC() {
        try {
            val title = Utils.getResourcesString(R.string.res_dialog_enter_user_bc)
            val btntext = Utils.getResourcesString(R.string.res_action_scan_bc)
            val dmInputTextDialog = DMInputTextDialog.newInstance(title, null, null, btntext)
            // A null entry is passed on as an empty barcode, which goes through the same lookup as
            // a scanned one.
            dmInputTextDialog.setOnDialogInputTextListener { newText, _ ->
                onBarcodeScanned(BarcodeArgs(barcode = newText ?: ""))
            }

            // The neutral button opens the camera scanner with its own request code instead of
            // using typed text.
            dmInputTextDialog.setNeutralButtonClick { _, _ ->
                DMPhotoScanner.Open(this, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER)
            }

            dmInputTextDialog.show(supportFragmentManager, "DIALOG_EDIT_USERNAME")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_show_menu), "" + e.message)
        }
    }

    /**
     * Runs on IO and also writes lastUserPosition from there; the break keeps the first user whose
     * serverID matches.
     */
    private suspend fun getUsers(): List<User> {
        return withContext(Dispatchers.IO) {
            val users = interactor.getModuleUsers()
            Settings.LAST_USER?.let {
                for (i in users.indices) {
                    if (users[i].serverID == it.serverID) {
                        lastUserPosition = i
                        break
                    }
                }
            }
            return@withContext users
        }
    }

    private suspend fun getUserByBC(barcode: String): User? {
        return withContext(Dispatchers.IO) {
            interactor.getUserByBC(barcode)
        }
    }

    /**
     * Creates a new wait dialog only when none exists or the current one is hidden; dismissing
     * clears the reference so the next call builds a fresh one. Disabling both buttons blocks
     * repeated login attempts while work is in progress.
     */
    private fun setProgressState(isInProgress: Boolean) {
        if (isInProgress) {
            if (waitDialog == null || waitDialog!!.isHidden) {
                waitDialog = DMWaitDialog.newInstanceSpinner(null, Utils.getResourcesString(R.string.res_state_login), null)
                waitDialog!!.show(supportFragmentManager, "ActivationDialog")
            }
        } else {
            waitDialog?.dismiss()
            waitDialog = null
        }

        btnLogin.isEnabled = !isInProgress
        imgbtnLoginByBC.isEnabled = !isInProgress
    }
}

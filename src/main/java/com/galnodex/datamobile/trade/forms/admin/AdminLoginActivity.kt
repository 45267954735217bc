/*
 * Admin login screen where a user is chosen from a spinner and a password is typed, or a user
 * barcode is scanned. updateData reloads the user list from the interactor into the shared users
 * list that the spinner adapter wraps; it runs in onCreate and again in every onResume. The login
 * button maps the spinner position to a user and passes it to doLogin, which compares passwords.
 * Both login paths store the chosen user in Core and then start AdminMainActivity for a result.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Spinner

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterUsers
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.AdminActivity
import com.galnodex.datamobile.trade.common.elements.DMEditText
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.admin.AdminLoginInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Экран для авторизации под пользователем (доступ в приложение)
 *
 */
class AdminLoginActivity : AdminActivity(), CoroutineScope {
    private val interactor: AdminLoginInteractor = AdminLoginInteractor()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var spnrAdminLoginUsers: Spinner
    private lateinit var etAdminLoginPassword: DMEditText
    private lateinit var btnAdminLogin: Button

    internal lateinit var adapter: AdapterUsers

    /**
     * The spinner adapter wraps this same list object, so clearing and refilling it and then
     * calling notifyDataSetChanged refreshes the spinner.
     */
    internal var users: MutableList<User>? = mutableListOf()
    /// Признак процесса заполнения данных в форме.
    private var isUsersUpdating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_activity_login)

        // Инициализация контролов
        btnAdminLogin = findViewById(R.id.btnAdminLogin) as Button
        spnrAdminLoginUsers = findViewById(R.id.spnrAdminLoginUsers) as Spinner
        etAdminLoginPassword = findViewById(R.id.etAdminLoginPassword) as DMEditText

        btnAdminLogin.setOnClickListener {
            try {
                // The check is true only for a non-null, non-empty list. getOrNull returns null
                // for an out-of-range position, such as -1 when nothing is selected, instead of
                // throwing.
                if (users?.isNotEmpty() == true) {
                    val selectIndex = spnrAdminLoginUsers.selectedItemPosition
                    doLogin(users?.getOrNull(selectIndex))
                } else {
                    doLogin(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Old log files are rotated once at creation, before the first user load.
        LogManager.rotateLogFilesIfNeed()
        updateData()
    }

    override fun onResume() {
        super.onResume()
        Core.setCurrentView(btnAdminLogin)
        // updateData also runs here, so on first start the list is loaded twice: once from
        // onCreate and once from onResume.
        updateData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /** Обновить данные формы. */
    private fun updateData() {
        // Указать признак процесса заполнения данных в форме
        if (isUsersUpdating) return
        isUsersUpdating = true

        // A new adapter is built on every update, but always over the same users instance.
        adapter = AdapterUsers(this, users as List<User>)
        spnrAdminLoginUsers.adapter = adapter

        // Заполнить данные формы
        users?.clear()
        // getUsers is called directly rather than in a coroutine, so the interactor call runs on
        // the main thread.
        users?.addAll(getUsers())
        setData()

        isUsersUpdating = false
    }

    /** Отображение всех данных формы. */
    fun setData() {
        if (users != null) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun doLogin(mUser: User?) {
        if (mUser != null) {
            val enteredPassword = etAdminLoginPassword.text.toString() ?: return
            // This is a plain string comparison of the stored password with the typed text. On a
            // mismatch the error is shown and the screen stays open with no user set.
            if (mUser.password != enteredPassword) {
                Utils.showError(Utils.getResourcesString(R.string.res_incorrect_password))
                return
            }
        }

        // When doLogin receives null, because the list is empty or no valid position is selected,
        // the password check is skipped and null is stored as the current admin user.
        Core.setCurrentAdminUser(mUser)
        val intent = Intent(this, AdminMainActivity::class.java)
        // The request code constant identifies the result returned by AdminMainActivity.
        startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_ADMIN_MAIN_ACTIVITY)
    }

    /** Найден пользователь */
    private fun doLoginByBarcode() {
        val intent = Intent(this, AdminMainActivity::class.java)
        startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_ADMIN_MAIN_ACTIVITY)
    }

    /// Функция возвращает массив c пользователями.
    private fun getUsers(): List<User> {
        return interactor.getUsersForAdminModule()
    }

    /**
     * A barcode login needs no password: a matching user is stored in Core and the main screen
     * opens; otherwise a snackbar reports that no user was found.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        val user = getAdminUserByBarcode(barcodeArgs.barcode)
        if (user != null) {
            Core.setCurrentAdminUser(user)
            doLoginByBarcode()
        } else {
            Utils.showSnackbar(Utils.getResourcesString(R.string.res_user_not_found_by_barcode))
        }
    }

    /// Возвращает пользователя по штрихкоду или null, если он не найден.
    private fun getAdminUserByBarcode(barcode: String): User? {
        // Any exception from the lookup is printed and treated as not found, so the caller shows
        // the not-found snackbar.
        try {
            return interactor.getUsersByBarcode(barcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}

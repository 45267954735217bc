/*
 * A fragment screen for editing the network connection settings and testing the server connection.
 * It inflates a data-bound layout, binds a scoped view model and observes two of its streams:
 * VMEvent results, shown as snackbars or errors, and dialogManagerEvent names, which choose the
 * edit action to run. Each edit action opens an input dialog filled from the view model's current
 * value. On confirm it writes the global Settings field, saves it with writeSettings and posts the
 * new text back to the view model, and some actions also restart a background service. The
 * connection check runs as a coroutine in this fragment's own scope, and onDestroy cancels that
 * scope's job.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.LoadDataService
import com.galnodex.datamobile.trade.common.services.SyncService
import com.galnodex.datamobile.trade.common.web_service.RestUtilsWrapper
import com.galnodex.datamobile.trade.common.web_service.response.RestState
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonNetworkSettingsBinding
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonNetworkSettingsViewModel
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonNetworkSettingsViewModel.VMEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope so that the bare launch calls below run in coroutineContext and end
 * when job is cancelled.
 */
class AdminFragmentCommonNetworkSettings : DMBaseFragment(), CoroutineScope {
    private lateinit var viewModel: AdminFragmentCommonNetworkSettingsViewModel
    private var isCoroutineCanceled = false

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope or other running
     * checks.
     */
    private val job = SupervisorJob()
    /**
     * Dispatchers.Main makes launched bodies start on the UI thread, so they can show dialogs
     * before switching to IO.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding: AdminFragmentCommonNetworkSettingsBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.admin_fragment_common_network_settings,
            container,
            false
        )

        // Requires the host activity to be a DMBaseFragmentActivity, otherwise the cast throws
        // ClassCastException.
        parentActivity = activity as DMBaseFragmentActivity
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_settings_common),
            null,
            R.menu.toolbar_empty,
            R.mipmap.ic_menu_white
        )
        parentActivity.setAppBarElevation(0)

        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment lives.
        viewModel = ViewModelProviders.of(this)[AdminFragmentCommonNetworkSettingsViewModel::class.java]
        binding.viewModel = viewModel
        // Without a lifecycle owner the binding would not observe the view model's LiveData and
        // the fields would not refresh.
        binding.setLifecycleOwner(this)

        // Null events are skipped.
        viewModel.event.observe(this) {
            if (it != null) handleVMEvent(it)
        }

        // Null or unknown names reach dialogManager and match no branch, so nothing happens.
        viewModel.dialogManagerEvent.observe(this) {
            dialogManager(it)
        }

        return binding.root
    }

    /**
     * Обработчик событий вью-модели
     */
    private fun handleVMEvent(event: VMEvent) = when (event) {
        is VMEvent.Failed -> Utils.showError(FailureHandler.toMessage(context, event.failure))
        VMEvent.ConnectionSuccess -> Utils.showSnackbar(Utils.getResourcesString(R.string.res_check_connection_success))
        VMEvent.SettingsSent -> Utils.showSnackbar(getString(R.string.settings_was_send_to_server))
        VMEvent.SettingsUpdated -> {
            Utils.showSnackbar(getString(R.string.settings_was_updated_from_server))
            // Besides the snackbar, reloads the view model's values so the fields show the
            // settings fetched from the server.
            updateContent()
        }
    }


    /**
     * Менеджер диалоговых окон
     */
    private fun dialogManager(dialogName: String?) {
        // Each dialog is shown under the same tag string that selected it. The switch and the
        // connection-check names open no input dialog.
        when (dialogName) {
            "DIALOG_EDIT_DELAY_SYNC" -> onNetworkDelaySyncClick()
            "DIALOG_EDIT_PASSWORD" -> onNetworkPasswordClick()
            "DIALOG_EDIT_IP" -> onNetworkIPClick()
            "CHECK_CONNECTION" -> onCheckConnectionClick()
            "DIALOG_EDIT_PORT" -> onNetworkPortClick()
            "DIALOG_EDIT_LOAD_DATA_INTERVAL" -> onNetworkLoadDataAsServiceIntervalClick()
            "SWITCH_USE_LOAD_DATA_AS_SERVICE" -> onNetworkUseLoadDataAsServiceClick()
            "DIALOG_EDIT_USERNAME" -> onNetworkUsernameClick()
        }
    }

    /**
     * Нажатие на пункт "IP"
     */
    private fun onNetworkIPClick() {
        // A missing IP value becomes an empty default.
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.ip_address),
            message = null,
            default = viewModel.settingsNetworkIP.value ?: ""
        )

        // The order is: set the static setting, save it, then update the UI value. postValue hands
        // the update to the main thread asynchronously.
        dialog.setOnDialogInputTextListener { newValue, _ ->
            Settings.WEBSERVICE_IP = newValue
            Settings.writeSettings()
            viewModel.settingsNetworkIP.postValue(newValue)
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_IP")

    }

    /**
     * Нажатие на пункт "Порт"
     */
    private fun onNetworkPortClick() {
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.res_port),
            message = null,
            default = viewModel.settingsNetworkPort.value,
            inputType = InputType.TYPE_CLASS_NUMBER
        )

        dialog.setOnDialogInputTextListener { newValue, _ ->
            Settings.WEBSERVICE_PORT = Utils.stringToInt(newValue)
            Settings.writeSettings()
            viewModel.settingsNetworkPort.postValue(newValue)
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_PORT")
    }

    /**
     * Нажатие на пункт "Имя пользователя"
     */
    private fun onNetworkUsernameClick() {
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.username),
            message = null,
            default = viewModel.settingsNetworkUsername.value ?: ""
        )

        dialog.setOnDialogInputTextListener { newValue, _ ->
            Settings.WEBSERVICE_USERNAME = newValue
            Settings.writeSettings()
            viewModel.settingsNetworkUsername.postValue(newValue)
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_USERNAME")
    }

    /**
     * Нажатие на пункт "Пароль"
     */
    private fun onNetworkPasswordClick() {
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.password),
            message = null,
            default = viewModel.settingsNetworkPassword.value ?: ""
        )

        dialog.setOnDialogInputTextListener { newValue, _ ->
            Settings.WEBSERVICE_PASSWORD = newValue
            Settings.writeSettings()
            viewModel.settingsNetworkPassword.postValue(newValue)
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_PASSWORD")
    }

    /**
     * Нажатие на пункт "Периодичность фоновой синхронизации"
     */
    private fun onNetworkDelaySyncClick() {
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.res_settings_network_delay_sync),
            message = null,
            default = viewModel.settingsNetworkDelaySync.value,
            inputType = InputType.TYPE_CLASS_NUMBER
        )

        dialog.setOnDialogInputTextListener { newValue, _ ->
            if (Utils.stringToInt(newValue) > 0) {
                Settings.DELAY_NETWORK_SYNC = Utils.stringToInt(newValue)
                Settings.writeSettings()
                viewModel.settingsNetworkDelaySync.postValue(newValue)
                // Restarting makes the running sync service use the new delay.
                SyncService.restart()
            } else {
                dialog.dismiss()
                Utils.showError(Utils.getResourcesString(R.string.res_error_delay_network_sync))
            }
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_DELAY_SYNC")
    }

    /**
     * Нажатие на пункт "Загрузка данных с помощью отдельного сервиса"
     */
    private fun onNetworkUseLoadDataAsServiceClick() {
        with(viewModel) {
            // Reads the switch state already held in the view model, with null treated as false,
            // and saves it before re-initialising the service so init sees the new flag.
            Settings.USE_SERVICE_LOAD_DATA = settingsNetworkUseLoadDataAsService.value ?: false
            Settings.writeSettings()
            LoadDataService.init()
        }
    }

    /**
     * Нажатие на пункт "Интервал загрузки данных с помощью отдельного сервиса"
     */
    private fun onNetworkLoadDataAsServiceIntervalClick() {
        val dialog = DMInputTextDialog.newInstance(
            title = getString(R.string.res_settings_use_load_service_interval),
            message = null,
            default = viewModel.settingsNetworkLoadDataAsServiceInterval.value,
            inputType = InputType.TYPE_CLASS_NUMBER
        )

        dialog.setOnDialogInputTextListener { newValue, _ ->
            Settings.DELAY_NETWORK_LOAD_DATA = Utils.stringToInt(newValue)
            Settings.writeSettings()
            viewModel.settingsNetworkLoadDataAsServiceInterval.postValue(newValue)
            // Re-initialising the service after saving lets it use the new interval.
            LoadDataService.init()
        }

        dialog.show(fragmentManager, "DIALOG_EDIT_LOAD_DATA_INTERVAL")
    }

    /**
     * Нажатие на пункт "Проверить подключение"
     */
    private fun onCheckConnectionClick() = launch {
        try {
            // A failed rebuild shows an error and stops before any network call.
            viewModel.rebuildApi()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_failed_rebuild_api))
            return@launch
        }

        // checkConnection has already shown any error and closed its wait dialog, so this only
        // returns.
        if (!checkConnection())
            return@launch

        try {
            // The network call runs on IO. If the response or its body is null, the let block is
            // skipped and nothing is shown.
            withContext(Dispatchers.IO) { RestUtilsWrapper.getVersion() }
                ?.responseBody?.let {
                    // A body message of exactly "OK" counts as success. Any other message goes to
                    // Core.onWrongVersion.
                    if (it.message == "OK") {
                        viewModel.onCheckConnectionSuccess()
                    } else {
                        Core.onWrongVersion()
                    }
                }
        } catch (e: Exception) {
            // Неизвестная ошибка
            ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, e)
            // Exceptions from the version request are logged under the WEBSERVICE source and then
            // shown as a generic web-service error.
            Utils.showError(Utils.getResourcesString(R.string.res_error_webservice_undefined))
        }
    }

    /**
     * Обновление контента неименяемых данных во вью
     */
    override fun updateContent() {
        // Reloads the bound values from the view model.
        viewModel.refreshItems()
    }

    /**
     * Уничтожение экрана
     * Отписываемся от движков
     */
    override fun onDestroy() {
        // Uses a separate scope, not this fragment's job, so rebuildApi still runs after the job
        // is cancelled. Because Dispatchers.Main posts the block, super.onDestroy returns before
        // it runs, and job.cancel() then stops any connection check still in progress.
        CoroutineScope(Dispatchers.Main).launch {
            viewModel.rebuildApi()
            isCoroutineCanceled = true
            job.cancel()
        }
        super.onDestroy()
    }

    /**
     * Проверка подключения к сети.
     */
    private suspend fun checkConnection() : Boolean {
        // The spinner is shown on the calling main thread before the work moves to IO.
        val dialog = DMNewWaitDialog.newInstanceSpinner(
            "",
            Utils.getResourcesString(R.string.res_check_connection),
            ""
        )
        dialog.show(fragmentManager, "DIALOG_EDIT_WAIT")

        // Returns true only when restState is SUCCESS and responseBody is true. ERROR_IS_DEMO
        // shows the server's own message, and other non-success states show a generic
        // connection-failed error. Every path closes the wait dialog.
        return withContext(Dispatchers.IO) {
            try {
                val result = RestUtilsWrapper.isServerAvailable()

                if (result.restState == RestState.ERROR_IS_DEMO) {
                    dialog.dismiss()
                    Utils.showError(result.errorMessage)
                    return@withContext false
                } else if (result.restState != RestState.SUCCESS) {
                    Utils.showError(
                        Utils.getResourcesString(R.string.res_web_service_error),
                        Utils.getResourcesString(R.string.res_error_server_connect_failed)
                    )
                    dialog.dismiss()
                    return@withContext false
                }

                // A false body shows the connection error, then falls through to close the dialog
                // and return false.
                if (result.responseBody == false) {
                    Utils.showError(
                        Utils.getResourcesString(R.string.res_web_service_error),
                        Utils.getResourcesString(R.string.res_error_server_connect_failed)
                    )
                }

                dialog.dismiss()
                // A null body returns false without any error message.
                return@withContext result.responseBody ?: false
            } catch (e: Exception) {
                // Any exception is printed, the dialog is closed and the check reports false.
                e.printStackTrace()
                dialog.dismiss()
                return@withContext false
            }
        }
    }
}

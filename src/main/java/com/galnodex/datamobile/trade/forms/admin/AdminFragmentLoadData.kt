/*
 * Runs an admin screen that loads data and shows its progress as a text log. It either drives a
 * background load service or runs the load itself in coroutines on the fragment's own scope.
 * Progress text, from the service callback or from the interactor, is added to the top of the log.
 * The button and the service notice switch between a loading state and a usual state. The
 * coroutine scope and any service binding are torn down in onDestroy.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.services.LoadDataService
import com.galnodex.datamobile.trade.common.web_service.RestUtilsWrapper
import com.galnodex.datamobile.trade.interactors.load.LoadInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminFragmentLoadData : DMBaseFragment(), CoroutineScope {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others; the whole context
     * is cancelled in onDestroy.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()
    private val loadInteractor = LoadInteractor()
    private var loadService: LoadDataService? = null
    /**
     * Set by a button tap and cleared in setUsual; while it is false, a loading state shows the
     * notice that the load runs in the service.
     */
    private var isManualStart: Boolean = false
    /**
     * Holds the whole log so each new line can be put in front of the earlier ones.
     */
    private var currentLogText: String = ""
    private var isCoroutineCanceled = false
    private var isServiceBound = false

    // A null progress text means the service has finished loading
    private val onProgress: (String?) -> Unit = { jsonDataString: String? ->
        launch {
            if (jsonDataString == null) setUsual()
            else {
                setUILoading()
                addTextLog(jsonDataString)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView: View = inflater.inflate(R.layout.admin_fragment_loaddata, container, false)
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_load_data),
            null,
            R.menu.toolbar_empty,
            R.mipmap.ic_menu_white
        )
        rootView.findViewById<TextView>(R.id.tvAdminLoadDataLog).movementMethod =
            ScrollingMovementMethod()

        // Binds only when the service is already running, so the fragment attaches to a load that
        // is already under way.
        if (LoadDataService.isRunning()) bindToService()
        rootView.findViewById<Button>(R.id.btnAdminLoadData).setOnClickListener {
            isManualStart = true
            startLoading()
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
        if (isServiceBound) {
            requireContext().unbindService(serviceConnection)
            isServiceBound = false
            // Clears the callback only if it is still this fragment's, so a callback set by
            // another client stays in place.
            if (loadService?.onProgress === onProgress) loadService?.onProgress = null
            loadService = null
        }
    }

    private fun startLoading() {
        // In service mode with a positive delay, a tap reaches the service only if it is bound;
        // without service mode the whole load runs inline below.
        if (Settings.USE_SERVICE_LOAD_DATA && Settings.DELAY_NETWORK_LOAD_DATA > 0) {
            loadService?.let {
                loadService?.loadData()
            }
        } else if (!Settings.USE_SERVICE_LOAD_DATA) {
            launch {
                if (isCoroutineCanceled) return@launch
                setUILoading()
                // A null body counts as the server being unreachable, and any message other than
                // "OK" is passed to Core.onWrongVersion.
                val version = withContext(Dispatchers.IO) { RestUtilsWrapper.getVersion() }
                if (version?.responseBody == null) {
                    addTextLogWithoutBlock(App.context.getString(R.string.res_error_server_not_aviable))
                    setUsual()
                    return@launch
                }
                if (version.responseBody?.message != "OK") {
                    Core.onWrongVersion()
                    return@launch
                }
                val isServerAvailable = RestUtilsWrapper.isServerAvailable()
                // Only a response body of exactly true lets the load go on; false and null both
                // stop it.
                if (isServerAvailable.responseBody != true) {
                    addTextLogWithoutBlock(App.context.getString(R.string.res_error_server_not_aviable))
                    setUsual()
                    return@launch
                }
                // The interactor reports each step as text; addTextLog posts it to the Main scope.
                loadInteractor.loadData {
                    addTextLog(it)
                }
                setUsual()
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            loadService = ((service as LoadDataService.LoadBinder).getService())
            loadService?.onProgress = onProgress
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    private fun bindToService() {
        val intent = Intent(context, LoadDataService::class.java)
        // Flags of 0 mean the bind does not create the service; it only connects to a running one.
        requireContext().bindService(intent, serviceConnection, 0)
        isServiceBound = true
    }

    /**
     * Switches to Main itself, so progress callbacks and coroutines can call it from any
     * dispatcher.
     */
    internal suspend fun setUILoading() = withContext(Dispatchers.Main) {
        view?.findViewById<TextView>(R.id.tvAdminLoadDataInService)?.visibility =
            if (!isManualStart) View.VISIBLE else View.GONE
                view?.findViewById<Button>(R.id.btnAdminLoadData)?.isEnabled = false
    }

    internal suspend fun setUsual() = withContext(Dispatchers.Main) {
        isManualStart = false
        view?.findViewById<TextView>(R.id.tvAdminLoadDataInService)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.btnAdminLoadData)?.isEnabled = true
    }

    internal fun addTextLog(text: String) {
        launch {
            // Newest first: after "A" and then "B", the log reads "B\nA\n".
            currentLogText = text + '\n' + currentLogText
            view?.findViewById<TextView>(R.id.tvAdminLoadDataLog)?.text = currentLogText
        }
    }

    /**
     * Updates the view at once on the caller's thread, so it is only called from coroutines on the
     * Main scope.
     */
    private fun addTextLogWithoutBlock(text: String) {
        currentLogText = text + '\n' + currentLogText
        view?.findViewById<TextView>(R.id.tvAdminLoadDataLog)?.text = currentLogText
    }
}

/*
 * Shows one delivery task, opened through open() with a task server ID and a view mode carried in
 * the intent. On a fresh start it loads the document status list and the task on an IO thread,
 * then back on the main thread attaches FragmentTaskDetails under TAG_FRAGMENT. The task and
 * statuses are saved to the bundle, and when a task is restored the load is skipped. Coroutines
 * run in the activity's own scope, which onDestroy cancels.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.forms.delivery.detail.FragmentTaskDetails
import com.galnodex.datamobile.trade.interactors.delivery.TaskInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class ActivityTask : DMBaseActivity(), CoroutineScope {

    /**
     * Main dispatcher lets setData work with fragments once the IO work returns, and SupervisorJob
     * keeps one failed child from cancelling the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Set in onDestroy and checked by the launched block before it starts loading.
     */
    private var isCoroutineCanceled = false
    /**
     * Filled from the intent, or -1 when the extra is absent.
     */
    var deliveryTaskServerID = 0
    private val interactor = TaskInteractor()
    var deliveryTask: DeliveryTask? = null
    var mode: DMEnums.DeliveryTaskViewMode? = null
    /**
     * Written as a side effect of getDeliveryTaskInfo on the IO thread, or restored from the saved
     * bundle.
     */
    var listDocStatuses: List<DocStatus> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.delivery_activity_task)

        if (savedInstanceState != null) {
            deliveryTask = savedInstanceState.getParcelable("mDeliveryTask")
            listDocStatuses = savedInstanceState.getParcelableArrayList("ListDocStatuses") ?: mutableListOf()
        }

        if (intent != null) {
            deliveryTaskServerID = intent.getIntExtra(Core.INTENT_DELIVERY_TASK_SERVER_ID, -1)
            mode = intent.getSerializableExtra(Core.INTENT_DELIVERY_TASK_MODE) as DMEnums.DeliveryTaskViewMode?
        }

        this.setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById<View>(R.id.tbDeliveryTask) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flDeliveryTask) as FrameLayout)

        // Loads only when no task was restored from saved state.
        if (deliveryTask == null) {
            launch {
                if (!isCoroutineCanceled) {
                    // Suspends during the IO lookup and resumes on Main; if the lookup returns
                    // null, setData adds nothing.
                    deliveryTask = getDeliveryTaskInfo()
                    setData()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    fun setData() {
        if (deliveryTask != null) {
            // Reuses any fragment the FragmentManager already holds under TAG_FRAGMENT, so a
            // second details fragment is not stacked on top.
            setCurrentFragment(supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?)

            if (getCurrentFragment() == null) {
                setFragment(FragmentTaskDetails(), null, TAG_FRAGMENT, false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("mDeliveryTask", deliveryTask)

        // Stored as a list so that onCreate can read it back with getParcelableArrayList
        outState.putParcelableArrayList("ListDocStatuses", ArrayList(listDocStatuses))

        super.onSaveInstanceState(outState)
    }

    /**
     * The status list is stored before the task lookup, and both calls run on Dispatchers.IO; the
     * result may be null for an unknown ID.
     */
    suspend fun getDeliveryTaskInfo(): DeliveryTask? {
        return withContext(Dispatchers.IO) {
            listDocStatuses = interactor.getDocStatusList()
            interactor.getByServerId(deliveryTaskServerID)
        }
    }

    companion object {
        /**
         * The request code lets the caller's onActivityResult tell this screen's result apart,
         * including the flag from closeByInvalidGUID.
         */
        fun open(activity: DMBaseFragmentActivity, taskServerID: Int, mode: DMEnums.DeliveryTaskViewMode?) {
            val intent = Intent(activity, ActivityTask::class.java)
            intent.putExtra(Core.INTENT_DELIVERY_TASK_SERVER_ID, taskServerID)
            intent.putExtra(Core.INTENT_DELIVERY_TASK_MODE, mode)
            activity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY_TASK)
        }
    }

    /**
     * The caller gets RESULT_CANCELED with INTENT_CLOSED_BY_INVALID_GUID set to true, unlike a
     * plain finish, which gives RESULT_CANCELED with no data.
     */
    fun closeByInvalidGUID() {
        val intent = Intent()
        intent.putExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, true)
        setResult(RESULT_CANCELED, intent)
        finish()
    }
}

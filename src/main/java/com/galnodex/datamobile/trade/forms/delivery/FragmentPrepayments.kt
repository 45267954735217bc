/*
 * Shows the current user's delivery prepayments in a list and lets them add a new one by typing a
 * sum and committing. onViewCreated wires the sum field, commit button, input filter and list
 * adapter, then calls updateContent, which loads the list on the IO dispatcher through the
 * interactor and passes it to setContent. Commit validates the sum, then addPrepayment runs the
 * interactor's device check and add calls (skipped in demo mode) and inserts a local row; on
 * success the list is reloaded. All coroutines run in the fragment's own main-dispatcher scope,
 * and onDestroyView raises isCoroutineCanceled and cancels them.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryPrepayment
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryPrepayment
import com.galnodex.datamobile.trade.interactors.delivery.FragmentPrepaymentsInteractor

import java.util.regex.Pattern

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.delivery_fragment_prepayment.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentPrepayments : DMBaseFragment(), CoroutineScope {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and cancelChildren leaves
     * the job usable when the view is created again.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Checked when each coroutine starts; reset in onViewCreated and set in onDestroyView.
     */
    var isCoroutineCanceled = false
    /**
     * Written only by addPrepayment on the IO dispatcher and read by the next commit click.
     */
    var currentState: DMEnums.GUIDState? = null

    /**
     * Nullable because loadContent may return null; setContent treats null like an empty list.
     */
    private var deliveryPrepayments: java.util.ArrayList<DeliveryPrepayment>? = arrayListOf()
    private val interactor: FragmentPrepaymentsInteractor = FragmentPrepaymentsInteractor()
    private lateinit var adapter: AdapterDeliveryPrepayment

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Set view
        return inflater!!.inflate(R.layout.delivery_fragment_prepayment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCoroutineCanceled = false
        // Init toolbar
        parentActivity.initToolbar(
                Utils.getResourcesString(R.string.delivery_sidebar_getting_prepayment), null,
                R.menu.toolbar_empty, R.mipmap.ic_menu_white
        )
        // Listeners
        getView().dmetDeliveryPrepaymentSum.isClickable = true
        // Clearing then requesting focus before selectAll selects the whole text on each tap, e.g.
        // the "0" left after a successful add, so typing replaces it.
        getView().dmetDeliveryPrepaymentSum.setOnClickListener {
            getView().dmetDeliveryPrepaymentSum.clearFocus()
            getView().dmetDeliveryPrepaymentSum.requestFocus()
            getView().dmetDeliveryPrepaymentSum.selectAll()
        }
        // Commit
        getView().btnDeliveryPrepaymentCommit.setOnClickListener {
            // Check sum
            if (Utils.nullOrEmpty(getView().dmetDeliveryPrepaymentSum.text.toString())) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_error_enter_prepayment_sum))
                return@setOnClickListener
            }
            val _sum = Utils.stringToDouble(getView().dmetDeliveryPrepaymentSum.text.toString())
            // Both checks show the same message: empty text fails the first, and "0" parses to 0.0
            // and fails here.
            if (_sum <= 0) {
                Utils.showSnackbar(Utils.getResourcesString(R.string.res_error_enter_prepayment_sum))
                return@setOnClickListener
            }
            // Add prepayment and update content
            launch {
                if (isCoroutineCanceled)
                    return@launch
                // Once an add leaves this state, addPrepayment is no longer reached, so
                // currentState never changes and every later commit in this fragment instance only
                // reloads the list.
                if (currentState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                    // Update content
                    updateContent()
                    return@launch
                }
                // Add
                if (addPrepayment(_sum)!!) {
                    Utils.showSnackbar(Utils.getResourcesString(R.string.res_state_add_delivery_prepayment_success))
                    getView().dmetDeliveryPrepaymentSum.setText("0")
                    // Update content
                    updateContent()
                }
            }
            // Runs as soon as the coroutine is launched, before the add finishes.
            Utils.hideKeyboard(parentActivity)
        }

        // Filters
        getView().dmetDeliveryPrepaymentSum.filters = arrayOf<android.text.InputFilter>(
            DecimalDigitsInputFilter(9999999, 2))

        // list adapter
        val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        getView().rvDeliveryPrepayments.layoutManager = layoutManager
        // The !! holds on first creation because the field starts as an empty list; later lists
        // reach the adapter through updateList.
        adapter = AdapterDeliveryPrepayment(this@FragmentPrepayments, deliveryPrepayments!!)
        getView().rvDeliveryPrepayments.adapter = adapter

        // Update content
        updateContent()
    }

    override fun onDestroyView() {
        isCoroutineCanceled = true
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /**
     * Shows the spinner and loading text and hides the list first, then fetches off the main
     * thread and resumes on Main to apply the result.
     */
    override fun updateContent() {
        getView().pgDeliveryPrepayments.visibility = View.VISIBLE
        getView().tvDeliveryPrepaymentsState.visibility = View.VISIBLE
        getView().rvDeliveryPrepayments.visibility = View.GONE
        getView().tvDeliveryPrepaymentsState.text = Utils.getResourcesString(R.string.res_state_get_delivery_prepayments)
        launch { //Load prepayment
            if (!isCoroutineCanceled) {
                deliveryPrepayments = loadContent()
                getView().pgDeliveryPrepayments.visibility = View.GONE
                setContent()   //Set content
            }
        }
    }

    override fun setContent() {
        try {
            // Null or empty both show the empty-state text instead of the list.
            if (deliveryPrepayments.isNullOrEmpty()) {
                getView().tvDeliveryPrepaymentsState.visibility = View.VISIBLE
                getView().rvDeliveryPrepayments.visibility = View.GONE
                getView().tvDeliveryPrepaymentsState.text = Utils.getResourcesString(R.string.res_state_delivery_prepayments_is_empty)
            } else {
                getView().rvDeliveryPrepayments.visibility = View.VISIBLE
                getView().tvDeliveryPrepaymentsState.visibility = View.GONE
                adapter.updateList(getView().rvDeliveryPrepayments, deliveryPrepayments!!)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
        }
    }

    /**
     * countServer is passed straight to the dialog, and addPrepayment passes null for it.
     */
    private fun showWaiting(countServer: String?, msgServer: String, countLocal: String, msgLocal: String) {
        val dialog = DMWaitDialog.newInstanceSpinner(countServer, msgServer, countLocal)
        showWaitProgressDialog(dialog, msgLocal)
    }

    private suspend fun loadContent(): java.util.ArrayList<DeliveryPrepayment>? = withContext(Dispatchers.IO) {
        val user = Core.currentUser
        // With no current user the interactor is asked for server id -1.
        return@withContext interactor.getDeliveryPrepaymentListForCurrentUser(user?.serverID ?: -1)
    }

    // Rejects input while the current text does not match the allowed decimal format
    inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {

        var pattern: Pattern

        init {
            // With the arguments 9999999 and 2 the pattern allows up to 9999998 digits, optionally
            // a dot and at most one decimal, or an empty string, or a lone dot.
            pattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")
        }

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

            // The match is on dest, the text before this edit, not the result. So with dest "12.5"
            // a keystroke is accepted, giving "12.55", but with dest "12.55" further input is
            // refused.
            val matcher = pattern.matcher(dest)
            // Returning "" replaces the inserted text with nothing, so deletions, whose source is
            // already empty, still go through; null keeps the input as typed.
            return if (!matcher.matches()) "" else null
        }
    }

    suspend fun addPrepayment(mValue: Double): Boolean? {
        // The wait dialog is shown on the caller's dispatcher before the work moves to IO.
        showWaiting(null, Utils.getResourcesString(R.string.res_state_add_delivery_prepayments),
                Utils.getResourcesString(R.string.res_cancel), "AddPrepayment")
        return withContext(Dispatchers.IO) {
            var res = false
            try {
                // In demo mode the device check and add calls are skipped, and only the local row
                // is inserted.
                if (!Settings.USE_DEMO_DB) {
                    // Check Device
                    currentState = interactor.checkDeliveryDevice()
                    if (currentState != DMEnums.GUIDState.OK)
                        return@withContext false
                    // Add
                    val user = Core.currentUser
                    if (interactor.addDeliveryPrepayment(user?.serverID ?: -1, mValue) == false)
                        return@withContext false
                }
                // Insert in table
                val prepayment = DeliveryPrepayment()
                prepayment.date = Utils.getCurrentDateTime()
                prepayment.value = mValue

                val user = Core.currentUser
                // Stored as a double, and falls back to 0.0 when there is no user, while the
                // interactor calls above use -1.
                prepayment.userID = user?.serverID?.toDouble() ?: 0.0

                res = interactor.insertInDBDeliveryPrepayment(prepayment)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error), ex.message)
            }
            // Stays false when any call throws, since res is assigned only by the insert.
            res
        }
    }

}

/*
 * Base fragment that inflates a data-binding layout, obtains its view model and observes the
 * model's three streams. Events go to handleEvent, which does nothing unless overridden. Failures
 * print their stack trace and show the message. Coroutine START, CHANGED and STOP events drive a
 * wait dialog tagged by coroutine id. Subclasses supply the layout id and the view model class.
 */
package com.galnodex.datamobile.trade.ui.base

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.trade.common.CoroutineData
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.ui.base.interfaces.BindingComponent

abstract class ViewModelFragment<B : ViewDataBinding, VM : ViewModelComponent<VME>, VME : ViewModelEvent<*, *>> :
    DMBaseFragment(), com.galnodex.datamobile.trade.ui.base.interfaces.ViewModelComponent<VM, VME>,
    BindingComponent<B> {

    override lateinit var binding: B
    override lateinit var viewModel: VM

    /**
     * The view model and its observers are set up before the base onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
    }

    /**
     * The binding is inflated before the base onCreateView runs, and its root is returned instead
     * of whatever the base returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBinding(inflater, container)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(getViewModelClazz())
        // Observers are tied to the fragment's own lifecycle, and a null value would fail at the
        // !! unwrap.
        viewModel.eventListener.observe(this, Observer<VME> { handleEvent(it!!) })
        viewModel.exceptionListener.observe(this, Observer<ViewModelException<VME>> { handleException(it!!) })
        viewModel.coroutineEventListener.observe(this, Observer<CoroutineEvent> { handleCoroutineEvent(it!!) })
    }

    private fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        binding = DataBindingUtil.inflate(inflater, getBindingLayoutId(), container, false)
    }

    override fun handleEvent(event: VME) {}

    override fun handleException(exception: ViewModelException<VME>) {
        exception.throwable.printStackTrace()
        showError(exception.throwable.message)
    }

    override fun handleCoroutineEvent(event: CoroutineEvent) {
        when (event.type) {
            CoroutineEventType.START -> showDialogByCoroutine(event.data)
            CoroutineEventType.CHANGED -> changeDialogByCoroutine(event.data)
            CoroutineEventType.STOP -> hideDialogByCoroutine(event.data)
        }
    }

    fun changeDialogByCoroutine(data: CoroutineData) {}

    /**
     * Shows a non-cancelable DMWaitDialog spinner for the coroutine
     */
    fun showDialogByCoroutine(data: CoroutineData) {
        // For example, coroutine id 7 gives the tag DIALOG_7, and an existing fragment with that
        // tag means no second dialog is shown.
        val tag = "DIALOG_${data.id}"
        val frag = fragmentManager?.findFragmentByTag(tag)
        if (frag == null) {
            val dialog = DMWaitDialog.newInstanceSpinner(data.title, data.message, data.button)
            dialog.isCancelable = false
            dialog.show(fragmentManager, tag)
            // Runs the show now so that a following lookup by tag, such as a STOP or a repeated
            // START, finds the dialog.
            fragmentManager?.executePendingTransactions()
        }
    }

    fun hideDialogByCoroutine(data: CoroutineData) {
        val frag = fragmentManager?.findFragmentByTag("DIALOG_${data.id}")
        // Only a DialogFragment under the tag is dismissed, and any throwable from dismissing is
        // printed and swallowed.
        frag?.let {
            try {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    override fun isInitViewModel(): Boolean = ::viewModel.isInitialized

    abstract override fun getBindingLayoutId(): Int

    abstract override fun getViewModelClazz(): Class<VM>
}

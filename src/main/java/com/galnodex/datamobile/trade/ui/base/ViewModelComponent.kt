/*
 * Base view model that turns events, failures and coroutine lifecycle callbacks into three
 * observable streams for the UI. Ordinary events and coroutine events are each posted as a
 * separate main-thread task, so they arrive in the order sent, even from background threads.
 * Failures pair the event with its throwable.
 */
package com.galnodex.datamobile.trade.ui.base

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.os.Handler
import android.os.Looper
import com.galnodex.datamobile.trade.common.CoroutineData
import com.galnodex.datamobile.trade.common.CoroutineListener
import com.galnodex.dmcashbox.helpers.SingleLiveEvent

abstract class ViewModelComponent<E : ViewModelEvent<*, *>>(application: Application) : AndroidViewModel(application), CoroutineListener {

    val eventListener: SingleLiveEvent<E> = SingleLiveEvent()
    val exceptionListener: SingleLiveEvent<ViewModelException<E>> = SingleLiveEvent()
    val coroutineEventListener: SingleLiveEvent<CoroutineEvent> = SingleLiveEvent()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Queues one main-thread task per item, so each item is set separately and in call order.
     */
    private fun <T> SingleLiveEvent<T>.postInOrder(item: T) {
        mainHandler.post { this.value = item }
    }

    /**
     * Posts to the main thread, so it can be called from background threads.
     */
    fun notify(event: E) {
        eventListener.postInOrder(event)
    }

    fun notify(event: E, exception: Throwable) {
        // Uses postValue directly, not the handler queue used by the other streams.
        exceptionListener.postValue(ViewModelException(event, exception))
    }

    override fun onStartCoroutine(data: CoroutineData) {
        coroutineEventListener.postInOrder(CoroutineEvent(CoroutineEventType.START, data))
    }

    override fun onCoroutineDataChanged(data: CoroutineData) {
        coroutineEventListener.postInOrder(CoroutineEvent(CoroutineEventType.CHANGED, data))
    }

    override fun onStopCoroutine(data: CoroutineData) {
        coroutineEventListener.postInOrder(CoroutineEvent(CoroutineEventType.STOP, data))
    }

    fun getString(stringResId: Int): String {
        return getApplication<Application>().getString(stringResId)
    }
}

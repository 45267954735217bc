package com.galnodex.datamobile.trade.ui.base.interfaces

import com.galnodex.datamobile.trade.ui.base.CoroutineEvent
import com.galnodex.datamobile.trade.ui.base.ViewModelEvent
import com.galnodex.datamobile.trade.ui.base.ViewModelException

/**
 ** Интерфейс для классов View использующих ViewModel, включает в себя:
 ** - viewModel - экземпляр view модели;
 ** - viewModelClazz - класс для создания View Model;
 ** - isInitViewModel - если true значит view модель была инициализирована;
 ** - initViewModel() - метод для инициализации View Model;
 ** - handleCoroutineEvent(event: CoroutineEvent) - обработчик Live Data view модели на наступление события CoroutineEvent;
 ** - handleEvent(event: VME) - обработчик Live Data view модели на наступление события VME;
 ** - handleException(exception: ViewModelException) - обработчик Live Data view модели на наступление исключения;
 ** - ViewModel - параметризованный тип
 ** - ViewModelEvent - параметризованный тип
 */
interface ViewModelComponent<
        VM : com.galnodex.datamobile.trade.ui.base.ViewModelComponent<VME>,
        VME: ViewModelEvent<*, *>> {

    /**
     * Set by initViewModel, so check isInitViewModel before reading it.
     */
    var viewModel: VM
    fun getViewModelClazz(): Class<VM>
    fun isInitViewModel(): Boolean
    /**
     * Expected to set viewModel and make isInitViewModel true.
     */
    fun initViewModel()
    fun handleCoroutineEvent(event: CoroutineEvent)
    fun handleEvent(event: VME)
    /**
     * Typed by the same event type VME as handleEvent.
     */
    fun handleException(exception: ViewModelException<VME>)
}

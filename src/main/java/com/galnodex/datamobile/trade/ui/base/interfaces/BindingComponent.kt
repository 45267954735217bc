package com.galnodex.datamobile.trade.ui.base.interfaces

import android.databinding.ViewDataBinding

/**
 * Интерфейс для привязки binding объектов для View.
 * @property binding Binding объект для View.
 * @property bindingLayoutId Идентификатор разметки для binding.
 * @see BindingViewComponent
 */
interface BindingComponent<B: ViewDataBinding> {
    var binding: B
    fun getBindingLayoutId(): Int
}

package com.galnodex.datamobile.trade.ui.base.interfaces

/**
 * Интерфейс определяет, что View использует Binding для отображения данных.
 * @see BindingComponent
 */
interface BindingViewComponent<B> {
    /**
     * Non-null, unlike BindingComponent.binding, so implementers must supply it on every access.
     */
    val binder: B
}

package com.galnodex.datamobile.trade.ui.base.interfaces

/**
 * Implementers refresh their observable fields from the current model state here.
 */
interface Binding {
    /** Метод для обновления значений binding компонентов с помощью notify обЕктов **/
    fun notifyUpdate()
}

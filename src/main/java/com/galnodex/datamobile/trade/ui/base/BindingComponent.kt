package com.galnodex.datamobile.trade.ui.base

import com.galnodex.datamobile.trade.ui.base.interfaces.Binding

/**
 * Base for binding components that can be notified to update.
 */
abstract class BindingComponent : Binding {
    /**
     * Redeclared abstract, so every concrete subclass must implement its own update.
     */
    abstract override fun notifyUpdate()
}

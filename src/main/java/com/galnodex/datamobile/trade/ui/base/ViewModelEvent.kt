/*
 * Base event carrying a status and optional data, which defaults to null.
 */
package com.galnodex.datamobile.trade.ui.base

abstract class ViewModelEvent<S, D>(var status: S, var data: D?) {
    constructor(status: S) : this(status, null)
}
